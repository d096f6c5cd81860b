/*
 * Maps each app feature to one server endpoint: every function here is a one-call wrapper that
 * hands an endpoint path, its parameters, an xUtils HttpMethod and the caller's callbacks to
 * requestNetworkBody, inherited from NetworkBase. Data flows from the calling Activity's params
 * into that shared helper, and results come back only through the callbacks, with callBackOk
 * receiving a JSONObject and a String. The object holds no state of its own, so the wrappers do
 * not depend on each other and need no call order. Most endpoints use POST; the merchant
 * statistics, the review lists and the pre-transfer user lookup use GET.
 */
package com.quabemex.ygw.network

import android.app.Activity
import org.json.JSONObject
import org.xutils.http.HttpMethod

/**
 * Declared as a Kotlin object, so there is a single shared instance and callers invoke
 * NetworkRequest.someMethod(...) directly; beyond choosing the path, method and flags, each
 * wrapper leaves the request work to NetworkBase.
 */
object NetworkRequest : NetworkBase() {

    /**
     * 获取短信验证码
     */
    fun getSmsVerificationCode(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFail: ((String) -> Unit)?) {
        // This is the only wrapper that passes a failure callback, and it passes it positionally
        // as the sixth argument, right after callBackOk. callBackFail is nullable and is forwarded
        // unchanged, so what a null means is decided inside requestNetworkBody.
        requestNetworkBody(activity, "login/sendCode", params, HttpMethod.POST, callBackOk, callBackFail)
    }

    /**
     * 获取指定上级的下级地区列表
     */
    fun getAddressList(activity: Activity, parentId: Int, callBackOk: (JSONObject, String) -> Unit) {
        // Unlike the other wrappers, this one builds its own params instead of taking them from
        // the caller: a HashMap with the single key parentId. For example, parentId = 5 sends
        // {parentId=5}. No finish callback is passed.
        requestNetworkBody(activity, "api/region/child/list", hashMapOf("parentId" to parentId), HttpMethod.POST, callBackOk)
    }

    /**
     * 获取系统配置
     */
    fun getSystemMessage(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)? = null) {
        // callBackFinish defaults to null, so callers may omit it. It is passed by name as finish
        // because the sixth positional slot takes the failure callback, as getSmsVerificationCode
        // shows.
        requestNetworkBody(activity, "config/query", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 获取首页顶部广告列表
     */
    fun getHomeTopAdvertisementList(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        // Unlike getSystemMessage, this wrapper gives callBackFinish no default, so callers must
        // pass it, even if only as null. The same holds for the list, feedback and red-packet
        // wrappers that follow.
        requestNetworkBody(activity, "advertsdetail/list", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 获取首页商品分类
     */
    fun getGoodsTypeList(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        requestNetworkBody(activity, "channel/list", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 获取【附近商家】列表
     */
    fun getShopList(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        requestNetworkBody(activity, "admart/list", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 获取首页底部商品列表
     */
    fun getHomePageGoodsList(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        // params are forwarded unchanged, so any search or paging fields must already be set by
        // the caller.
        requestNetworkBody(activity, "good/main/search", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 获取商家分类列表
     */
    fun getShopClassificationList(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        requestNetworkBody(activity, "admartchannel/list", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 根据分类获取商家列表
     */
    fun getShopByClassificationIdList(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        requestNetworkBody(activity, "admart/channel/list", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 获取反馈统计数
     */
    fun getFeedBackStatisticsNumber(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        // The count, record-page and list-page feedback endpoints are three separate requests, and
        // each one reports only through its own callbacks.
        requestNetworkBody(activity, "stackorder/count", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 获取反馈记录
     */
    fun getFeedBackRecording(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        requestNetworkBody(activity, "stackorderrecord/page", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 获取反馈列表
     */
    fun getFeedBackList(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        requestNetworkBody(activity, "stackorder/page", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 验证码登录
     */
    fun verificationCodeLogin(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit) {
        // No failure or finish callback is supplied here, so the caller hears back only through
        // callBackOk. otherLogin, getLoginUserInfo and updateLoginPassword follow the same
        // pattern.
        requestNetworkBody(activity, "login/speedLogin", params, HttpMethod.POST, callBackOk)
    }

    /**
     * 密码登录
     */
    fun passwordLogin(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit) {
        // isJsonBody = true is passed only here and in the address delete, the pre-transfer user
        // lookup and the transfer calls. Check requestNetworkBody for its effect before adding it
        // to, or removing it from, any call.
        requestNetworkBody(activity, "login/sign", params, HttpMethod.POST, callBackOk, isJsonBody = true)
    }

    /**
     * 第三方登录
     */
    fun otherLogin(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit) {
        requestNetworkBody(activity, "login/thirdLogin", params, HttpMethod.POST, callBackOk)
    }

    /**
     * 获取登录用户个人数据
     */
    fun getLoginUserInfo(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit) {
        requestNetworkBody(activity, "user/info", params, HttpMethod.POST, callBackOk)
    }

    /**
     * 修改密码
     */
    fun updateLoginPassword(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit) {
        requestNetworkBody(activity, "user/resetPass", params, HttpMethod.POST, callBackOk)
    }

    /**
     * 注销登录
     */
    fun unregister(activity: Activity, callBackOk: (JSONObject, String) -> Unit) {
        // There is no params argument, and null is sent in its place, so the caller contributes
        // nothing to this request beyond the path.
        requestNetworkBody(activity, "login/unregister", null, HttpMethod.POST, callBackOk)
    }

    /**
     * 获取指定id的商品的基本信息
     */
    fun getGoodsBaseInfo(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit) {
        // The base info, specifications and details are fetched with three separate POST calls to
        // different paths. A screen that needs all three must issue all three requests and combine
        // the results itself.
        requestNetworkBody(activity, "good/detail/fetch", params, HttpMethod.POST, callBackOk)
    }

    /**
     * 获取编辑商品时的规格,要传放商品ID
     */
    fun getGoodsSpecifications(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit) {
        requestNetworkBody(activity, "goodspecprice/list/goodId/fetch", params, HttpMethod.POST, callBackOk)
    }

    /**
     * 获取指定id的商品的详情
     */
    fun getGoodsDetails(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit) {
        requestNetworkBody(activity, "gooddetail/detail/fetch", params, HttpMethod.POST, callBackOk)
    }

    /**
     * 创建一个支付订单
     */
    fun createPayOrder(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)? = null) {
        // finish defaults to null for createPayOrder, yETransfer and yEPay. yESendRedPackage uses
        // the same app/pay prefix but has no default, so its callers must pass finish explicitly.
        requestNetworkBody(activity, "app/pay/makeOrder", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 易转收款
     */
    fun yETransfer(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)? = null) {
        requestNetworkBody(activity, "app/pay/qrpay", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 易付支付
     */
    fun yEPay(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)? = null) {
        requestNetworkBody(activity, "app/pay/apppay", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 获取收货地址列表
     */
    fun getReceivingGoodsAddressList(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: () -> Unit) {
        // This is the only wrapper whose finish callback is declared non-null, so callers must
        // supply a real function. It still goes into the finish slot by name, and that slot
        // accepts nulls elsewhere, as getSystemMessage shows.
        requestNetworkBody(activity, "address/api/list", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 设置默认收货地址
     */
    fun setDefaultReceivingGoodsAddress(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit) {
        requestNetworkBody(activity, "address/api/default/update", params, HttpMethod.POST, callBackOk)
    }

    /**
     * 删除收货地址
     */
    fun deleteReceivingGoodsAddress(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit) {
        // This passes isJsonBody = true. The similar address update and save calls do not.
        requestNetworkBody(activity, "address/api/delete", params, HttpMethod.POST, callBackOk, isJsonBody = true)
    }

    /**
     * 添加收货地址
     */
    fun addReceivingGoodsAddress(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit) {
        requestNetworkBody(activity, "address/api/save", params, HttpMethod.POST, callBackOk)
    }

    /**
     * 更新登录用户数据之头像
     */
    fun updateLoginUserDataHeadPath(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit) {
        // Each of the four profile setters posts to its own user/set… path with the caller's
        // params, so changing several fields means several separate requests, each with its own
        // callBackOk.
        requestNetworkBody(activity, "user/setHeadPortrait", params, HttpMethod.POST, callBackOk)
    }

    /**
     * 更新登录用户数据之昵称
     */
    fun updateLoginUserDataNickName(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit) {
        requestNetworkBody(activity, "user/setNickName", params, HttpMethod.POST, callBackOk)
    }

    /**
     * 更新登录用户数据之男女
     */
    fun updateLoginUserDataSex(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit) {
        requestNetworkBody(activity, "user/setSex", params, HttpMethod.POST, callBackOk)
    }

    /**
     * 更新登录用户数据之生日
     */
    fun updateLoginUserDataBirth(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit) {
        requestNetworkBody(activity, "user/setBirth", params, HttpMethod.POST, callBackOk)
    }

    /**
     * 我的邀请码
     */
    fun getMyInvitationCode(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit) {
        requestNetworkBody(activity, "user/recommend/code", params, HttpMethod.POST, callBackOk)
    }

    /**
     * 获取余额信息
     */
    fun getBalanceInfo(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit) {
        requestNetworkBody(activity, "useraccountrecord/info/account", params, HttpMethod.POST, callBackOk)
    }

    /**
     * 易支付发红包
     */
    fun yESendRedPackage(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        requestNetworkBody(activity, "app/pay/redpackpay", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 获取红包配置列表
     */
    fun getRedPackageList(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        // The general red-packet configuration page and the merchant's own page, myredpack/page,
        // share the redpackconfig prefix but are separate endpoints with identical signatures.
        requestNetworkBody(activity, "redpackconfig/page", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 【商家平台】之商家红包
     */
    fun shopSendRedPackageList(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        requestNetworkBody(activity, "redpackconfig/myredpack/page", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /************商家平台网络请求*************************/
    /**
     *日统计数据整合
     */
    fun shopSumOfBusiness(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        // The three stat/ wrappers use GET, while the other merchant-platform calls here use POST.
        // params still go to requestNetworkBody unchanged, so how they are encoded for a GET
        // request is decided there.
        requestNetworkBody(activity, "stat/date/count", params, HttpMethod.GET, callBackOk, finish = callBackFinish)
    }

    /**
     * 订单统计数据
     */
    fun shopOrderStatistics(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        requestNetworkBody(activity, "stat/order/count", params, HttpMethod.GET, callBackOk, finish = callBackFinish)
    }

    /**
     * 转化统计数据(钱)
     */
    fun shopMoneyStatistics(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        requestNetworkBody(activity, "stat/turn/count", params, HttpMethod.GET, callBackOk, finish = callBackFinish)
    }

    /**
     * 获取推荐统计数据
     */
    fun getTuiJianTongJiShuJu(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        // These two wrappers return to POST even though they belong to the same merchant section
        // as the GET statistics calls above.
        requestNetworkBody(activity, "user/businessStat", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 获取推荐统计营业额
     */
    fun getTuiJianTongJiYingYeE(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        requestNetworkBody(activity, "admart//business/page", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }


    /**
     * 【审核平台】商家审核列表
     */
    fun reviewShopList(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        // The review list calls, this one and reviewMoneyList, use GET, while the matching submit
        // calls, reviewShopCommit and reviewMoneyCommit, use POST.
        requestNetworkBody(activity, "admart/admart/page", params, HttpMethod.GET, callBackOk, finish = callBackFinish)
    }

    /**
     * 【审核平台】提交商家审核
     */
    fun reviewShopCommit(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        // The review result goes in params as built by the caller. No failure callback is wired
        // here, so callers learn the outcome only through callBackOk or finish.
        requestNetworkBody(activity, "admart/admartauditlog/save", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 【审核平台】提现列表
     */
    fun reviewMoneyList(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        requestNetworkBody(activity, "finance/withdrawalapply/page", params, HttpMethod.GET, callBackOk, finish = callBackFinish)
    }


    /**
     * 【审核平台】提交提现审核
     */
    fun reviewMoneyCommit(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        requestNetworkBody(activity, "finance/withdrawalauditlog/save", params, HttpMethod.POST, callBackOk, finish = callBackFinish)
    }

    /**
     * 【审核平台】打款前获取用户信息
     */
    fun reviewMoneyTransferCheck(activity: Activity, userId: Int, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        // userId is interpolated into the path, so 42 gives user/user/info/42, and params is null,
        // so the id travels only in the URL. This is the only GET call that also passes isJsonBody
        // = true.
        requestNetworkBody(activity, "user/user/info/$userId", null, HttpMethod.GET, callBackOk, finish = callBackFinish, isJsonBody = true)
    }

    /**
     * 【审核平台】打款
     */
    fun reviewMoneyTransfer(activity: Activity, params: Any?, callBackOk: (JSONObject, String) -> Unit, callBackFinish: (() -> Unit)?) {
        // This passes isJsonBody = true, the same as the preceding user lookup. Callers should expect
        // to run the lookup and then this call in sequence.
        requestNetworkBody(activity, "finance/withdrawalapply/transfer", params, HttpMethod.POST, callBackOk, finish = callBackFinish, isJsonBody = true)
    }
}
