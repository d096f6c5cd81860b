/*
 * Gathers the app's shared server calls in one singleton object. Each method builds a request map,
 * sends it through requestNetworkBody from BaseModel (or, for SMS codes and balance, through
 * NetworkRequest), reads fields from the JSON reply with the onGet* helpers, and passes a typed
 * result to the caller's callback. No method returns a value; results arrive only through
 * callbacks. Only getSmsVerificationCode, getAccountInfo and getUserShopInfo accept a failure
 * callback, and the three goods-list methods accept a finish callback. Balance data is written to
 * CacheShared before its callback runs, and the payment methods hand server fields on to MyWeiXin
 * and MyZfb.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.wx.MyWeiXin
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetJsonObject
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.config.EnumClass
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.dataclass.BalanceInfoData
import com.quabemex.ygw.dataclass.BankCardData
import com.quabemex.ygw.dataclass.Classification
import com.quabemex.ygw.dataclass.ClassificationChild
import com.quabemex.ygw.dataclass.ClassificationSeoMsg
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.network.NetworkRequest
import com.quabemex.ygw.tools.MyPublicFun
import com.quabemex.ygw.tools.MyZfb
import org.xutils.http.HttpMethod

//公共接口的model类
object PublicModel : BaseModel() {
    @JvmField
    var mVerifyKey = ""              //用于校验验证码的Key

    /**
     * 获取验证码
     * @param activity 上下文
     * @param verifyType 验证码类型
     * @param phone 手机号
     * @param callBack 成功回调
     * @param callBackFailed 失败回调
     */
    fun getSmsVerificationCode(
        activity: Activity,
        verifyType: EnumClass.VerifyType,
        phone: String,
        callBack: (() -> Unit)? = null,
        callBackFailed: ((String) -> Unit)? = null
    ) {
        // The request carries exactly two keys: the phone as given and the string value of the
        // chosen verifyType entry, for example the value of a login-type entry rather than its
        // enum name.
        val mMap = hashMapOf<String, String>()
        mMap["phone"] = phone
        mMap["verifyType"] = verifyType.value
        // On success the server's message is shown in a dialog first, and callBack runs after
        // that. Failures go only to callBackFailed, with no dialog here.
        NetworkRequest.getSmsVerificationCode(activity, mMap, { _, msg ->
            MyTitleDialog.onShow(activity, null, msg)
            callBack?.invoke()
        }, callBackFailed)
    }

    /**
     * 获取余额信息
     */
    fun getBalanceInfo(activity: Activity, callBack: (BalanceInfoData) -> Unit) {
        // The token is read only as a gate and is not added to the request below.
        val mToken = CacheShared.getTokenFromSharedCache()
        // With a null or blank token the method returns at once and callBack is never invoked, so
        // callers that wait for a balance get no reply at all in that case.
        if (mToken.isNullOrBlank()) return
        // Passes null as the parameter map and gives no failure callback, so this method tells its
        // caller nothing when the request fails.
        NetworkRequest.getBalanceInfo(activity, null, { json, _ ->
            //解析数据
            val mJsonObject = json.getJSONObject("data")
            //获取分享可提现数据
            val shareAmount = mJsonObject.onGetFloat("share_amount")
            //获取分享商家可提现数据
            val shareShopAmount = mJsonObject.onGetFloat("share_shop_amount")
            //获取可用储备金数据
            val totalAmount = mJsonObject.onGetFloat("total_amount")
            //获取可用红包数据
            val bonusAmount = mJsonObject.onGetFloat("bonus_amount")
            //获取总公益指数
            val pubAmount = mJsonObject.onGetFloat("pub_amount")
            //整理数据类
            val balanceInfoData = BalanceInfoData(
                shareAmount,
                shareShopAmount,
                totalAmount,
                bonusAmount,
                pubAmount
            )
            //缓存余额
            CacheShared.saveBalanceInfoDataToSharedCache(balanceInfoData)
            // The balance is cached before callBack runs, so code inside the callback that reads
            // CacheShared already sees these values.
            callBack(balanceInfoData)
        })
    }

    /**
     * 获取银行卡信息
     * @param activity 上下文
     * @param callBack 回调
     */
    fun getAccountInfo(
        activity: Activity,
        callBack: (BankCardData) -> Unit,
        callBackFailed: ((String) -> Unit)? = null
    ) {
        // Sends an empty body map; the server picks the account without any parameter from this
        // side.
        requestNetworkBody(
            activity,
            "user/account",
            HashMap<String, Any>(),
            HttpMethod.POST,
            { json, _ ->
                //解析数据
                val mJsonObject = json.getJSONObject("data")
                // Unlike getBalanceInfo's snake_case keys, this reply uses camelCase names, so a
                // key copied between the two methods would not match.
                val id = mJsonObject.onGetInt("id")
                val accountNo = mJsonObject.onGetString("accountNo")
                val totalAmount = mJsonObject.onGetFloat("totalAmount")
                val userId = mJsonObject.onGetInt("userId")
                val bankUserName = mJsonObject.onGetString("bankUserName")

                val bankShortName = mJsonObject.onGetString("bankShortName")
                val bankAccount = mJsonObject.onGetString("bankAccount")
                val bankName = mJsonObject.onGetString("bankName")
                val bankAddress = mJsonObject.onGetString("bankAddress")
                val payPassword = mJsonObject.onGetString("payPassword")

                val status = mJsonObject.onGetInt("status")
                val createTime = mJsonObject.onGetString("createTime")
                val createBy = mJsonObject.onGetString("createBy")
                val updateBy = mJsonObject.onGetString("updateBy")
                val updateTime = mJsonObject.onGetString("updateTime")
                val delFlag = mJsonObject.onGetInt("delFlag")
                val version = mJsonObject.onGetInt("version")

                // Arguments are positional, so their order here must stay the same as
                // BankCardData's constructor order; swapping two String fields, such as bankName
                // and bankAddress, would still compile but store each value in the wrong field.
                val mBankCardData = BankCardData(
                    id,
                    accountNo,
                    totalAmount,
                    userId,
                    bankUserName,
                    bankShortName,
                    bankAccount,
                    bankName,
                    bankAddress,
                    payPassword,
                    status,
                    createTime,
                    createBy,
                    updateBy,
                    updateTime,
                    delFlag,
                    version
                )

                callBack(mBankCardData)
            },
            callBackFailed
        )
    }

    /**
     * 获取商家信息
     * @param activity 上下文
     * @param id 商家id
     * @param callBack 回调函数
     */
    fun getShopInfo(activity: Activity, id: Int, callBack: (ShopData) -> Unit) {
        // The map stays empty because the shop id travels in the path: id 42 gives the endpoint
        // "admart/info/42".
        val mMap = HashMap<String, Any?>()
        requestNetworkBody(
            activity,
            "admart/info/$id",
            mMap,
            HttpMethod.POST,
            { json, _ ->
                //解析数据
                val mJsonObject = json.onGetJsonObject("data")
                // Named arguments make the mapping explicit, including the one renamed field: the
                // JSON key "martType" fills shopTypeTitle. getUserShopInfo builds the same object
                // positionally, so changes to ShopData must be made in both places.
                val mShopData = ShopData(
                    martId = mJsonObject.onGetInt("martId"),
                    channelId = mJsonObject.onGetInt("channelId"),
                    categoryId = mJsonObject.onGetInt("categoryId"),
                    keyword = mJsonObject.onGetString("keyword"),
                    log = mJsonObject.onGetString("log"),
                    martName = mJsonObject.onGetString("martName"),
                    self = mJsonObject.onGetInt("self"),
                    auditNote = mJsonObject.onGetString("auditNote"),
                    createTime = mJsonObject.onGetString("createTime"),
                    createBy = mJsonObject.onGetString("createBy"),
                    updateBy = mJsonObject.onGetString("updateBy"),
                    updateTime = mJsonObject.onGetString("updateTime"),
                    userId = mJsonObject.onGetInt("userId"),
                    type = mJsonObject.onGetInt("type"),
                    status = mJsonObject.onGetInt("status"),
                    realName = mJsonObject.onGetString("realName"),
                    idCardImg = mJsonObject.onGetString("idCardImg"),
                    idCardImg2 = mJsonObject.onGetString("idCardImg2"),
                    licenseNo = mJsonObject.onGetString("licenseNo"),
                    licenseImg = mJsonObject.onGetString("licenseImg"),
                    contact = mJsonObject.onGetString("contact"),
                    industry = mJsonObject.onGetString("industry"),
                    enabled = mJsonObject.onGetInt("enabled"),
                    address = mJsonObject.onGetString("address"),
                    lat = mJsonObject.onGetString("lat"),
                    lon = mJsonObject.onGetString("lon"),
                    totalAssets = mJsonObject.onGetInt("totalAssets"),
                    province = mJsonObject.onGetString("province"),
                    city = mJsonObject.onGetString("city"),
                    area = mJsonObject.onGetString("area"),
                    town = mJsonObject.onGetString("town"),
                    centerFlag = mJsonObject.onGetString("centerFlag"),
                    topFlag = mJsonObject.onGetString("topFlag"),
                    distance = mJsonObject.onGetFloat("distance"),
                    shopTypeTitle = mJsonObject.onGetString("martType")
                )
                // No failure callback is passed to requestNetworkBody, so callers of getShopInfo
                // only ever hear about success.
                callBack(mShopData)
            }
        )
    }

    /**
     * 收藏/取消收藏商品
     * @param activity 上下文
     * @param goodId 商品id
     * @param callBack 回调
     */
    fun onCollectGoods(activity: Activity, goodId: Int, callBack: (String) -> Unit) {
        // goodId is the only key sent. The method does not parse the reply, so it cannot tell the
        // caller whether the goods ended up collected or not; callBack receives only the server's
        // message text.
        val mMap = mutableMapOf<String, Any?>()
        mMap["goodId"] = goodId
        requestNetworkBody(
            activity,
            "goodhouse/add",
            mMap,
            HttpMethod.POST,
            { _, msg ->
                callBack(msg)
            }
        )
    }

    /**
     * 收藏/取消收藏店铺
     * @param activity 上下文
     * @param admartId 店铺id
     * @param callBack 回调
     */
    fun onCollectShop(activity: Activity, admartId: Int, callBack: (String) -> Unit) {
        // Works like onCollectGoods but sends admartId to the shop endpoint; again only the server
        // message reaches callBack.
        val mMap = mutableMapOf<String, Any?>()
        mMap["admartId"] = admartId
        requestNetworkBody(
            activity,
            "admarthouse/add",
            mMap,
            HttpMethod.POST,
            { _, msg ->
                callBack(msg)
            }
        )
    }

    /**
     * 上传图片
     * @param activity 上下文
     * @param path 图片路径
     * @param callBack 成功回调
     */
    fun onUpPic(activity: Activity, path: String, callBack: (String) -> Unit) {
        // The multipart map holds one key, "file", with a one-element list, so each call uploads
        // exactly one image path.
        val mMap = HashMap<String, List<String>>()
        mMap["file"] = arrayListOf<String>(path)
        // The body map is null because the upload carries only the multipart file passed through
        // files.
        requestNetworkBody(
            activity,
            "api/oss/upload",
            null,
            HttpMethod.POST,
            { json, _ ->
                //解析数据
                val picPath = json.onGetString("url")
                // The uploaded file's address is read from the top-level "url" key, not from a
                // "data" object as most replies here are.
                callBack(picPath)
            },
            files = mMap
        )
    }

    /**
     * 微信支付
     * @param activity 上下文
     * @param tradeNo 订单号
     * @param callBack 成功回调
     */
    fun onWxPay(activity: Activity, tradeNo: String, callBack: () -> Unit) {
        // tradeNo is the only parameter; the server returns the fields that the WeChat client
        // needs to start payment.
        val mMap = mutableMapOf<String, Any?>()
        mMap["tradeNo"] = tradeNo
        requestNetworkBody(
            activity,
            "weixin/pay/appOrder",
            mMap,
            HttpMethod.POST,
            { json, _ ->
                val mJson = json.onGetJsonObject("data")
                // The six values are read from "data" by name and passed in a fixed order:
                // noncestr, package, partnerid, prepayid, timestamp, sign. That order must match
                // MyWeiXin.onPay's parameter order, since all six are Strings and a swap would not
                // fail to compile.
                MyWeiXin.onPay(
                    mJson.onGetString("noncestr"),
                    mJson.onGetString("package"),
                    mJson.onGetString("partnerid"),
                    mJson.onGetString("prepayid"),
                    mJson.onGetString("timestamp"),
                    mJson.onGetString("sign")
                )
                // callBack runs as soon as MyWeiXin.onPay returns. This method receives no payment
                // result, so the callback only means the payment was started, not that it
                // succeeded.
                callBack.invoke()
            }
        )
    }

    /**
     * 获取支付宝秘钥信息
     * @param activity 上下文
     * @param callBack 成功回调
     */
    fun getZfbData(activity: Activity, callBack: (String) -> Unit) {
        // No body is sent. "data" is read as a plain string, not as an object, and is handed to
        // callBack unchanged.
        requestNetworkBody(
            activity,
            "mall-pay/pay/ali/auth",
            null,
            HttpMethod.POST,
            { json, _ ->
                val data = json.onGetString("data")
                callBack(data)
            }
        )
    }

    /**
     * 支付宝支付
     * @param activity 上下文
     * @param tradeNo 订单号
     * @param callBack 成功回调
     */
    fun onZfbPay(activity: Activity, tradeNo: String, callBack: () -> Unit) {
        // tradeNo is the only parameter, as in onWxPay.
        val mMap = mutableMapOf<String, Any?>()
        mMap["tradeNo"] = tradeNo
        // Unlike onWxPay, callBack is not invoked here but handed to MyZfb.onPay along with the
        // order string from "data", so when it runs, or whether it runs, depends on MyZfb.
        requestNetworkBody(
            activity,
            "aliPay/order",
            mMap,
            HttpMethod.POST,
            { json, _ ->
                MyZfb.onPay(activity, json.onGetString("data"), callBack)
            }
        )
    }


    /**
     * 获取用户商家信息
     * @param activity 上下文
     * @param callBack 回调
     */
    fun getUserShopInfo(
        activity: Activity,
        callBack: (ShopData?) -> Unit,
        callBackFailed: ((String) -> Unit)? = null
    ) {
        // This is the only request here that passes networkErrorShowDialog = false; every other
        // call keeps requestNetworkBody's default for that flag.
        requestNetworkBody(
            activity,
            "admart/my/info",
            HashMap<String, Any>(),
            HttpMethod.POST,
            { json, _ ->
                if (json.isNull("admart")) {
                    // The reply's top-level "admart" entry (not "data") decides the outcome: when
                    // json reports it as null, callBack gets null instead of a ShopData, so
                    // callers must handle a null result.
                    callBack(null)
                } else {
                    //解析数据
                    val mJsonObject = json.onGetJsonObject("admart")
                    // Positional arguments in the same order as the named ones in getShopInfo,
                    // ending with "martType" for shopTypeTitle; inserting a field into ShopData
                    // means updating this list in the same position.
                    val mShopData = ShopData(
                        mJsonObject.onGetInt("martId"),
                        mJsonObject.onGetInt("channelId"),
                        mJsonObject.onGetInt("categoryId"),
                        mJsonObject.onGetString("keyword"),
                        mJsonObject.onGetString("log"),
                        mJsonObject.onGetString("martName"),
                        mJsonObject.onGetInt("self"),
                        mJsonObject.onGetString("auditNote"),
                        mJsonObject.onGetString("createTime"),
                        mJsonObject.onGetString("createBy"),
                        mJsonObject.onGetString("updateBy"),
                        mJsonObject.onGetString("updateTime"),
                        mJsonObject.onGetInt("userId"),
                        mJsonObject.onGetInt("type"),
                        mJsonObject.onGetInt("status"),
                        mJsonObject.onGetString("realName"),
                        mJsonObject.onGetString("idCardImg"),
                        mJsonObject.onGetString("idCardImg2"),
                        mJsonObject.onGetString("licenseNo"),
                        mJsonObject.onGetString("licenseImg"),
                        mJsonObject.onGetString("contact"),
                        mJsonObject.onGetString("industry"),
                        mJsonObject.onGetInt("enabled"),
                        mJsonObject.onGetString("address"),
                        mJsonObject.onGetString("lat"),
                        mJsonObject.onGetString("lon"),
                        mJsonObject.onGetInt("totalAssets"),
                        mJsonObject.onGetString("province"),
                        mJsonObject.onGetString("city"),
                        mJsonObject.onGetString("area"),
                        mJsonObject.onGetString("town"),
                        mJsonObject.onGetString("centerFlag"),
                        mJsonObject.onGetString("topFlag"),
                        mJsonObject.onGetFloat("distance"),
                        mJsonObject.onGetString("martType")
                    )
                    // Exactly one of the two callBack calls runs for each successful reply.
                    callBack(mShopData)
                }
            },
            callBackFailed,
            networkErrorShowDialog = false
        )
    }

    /**
     * 获取商品分类列表
     * @param activity 上下文
     * @param channelId 渠道id
     * @param callBack 回调
     */
    fun getClassificationList(
        activity: Activity,
        channelId: Int,
        callBack: (List<Classification>) -> Unit
    ) {
        // Only channelId is sent; the reply holds every category of that channel as a two-level
        // tree.
        val mMap = mutableMapOf<String, Any?>()
        mMap["channelId"] = channelId
        requestNetworkBody(
            activity,
            "category/list",
            mMap,
            HttpMethod.POST,
            { json, _ ->
                //解析数据
                val mList = ArrayList<Classification>()
                // Each element of "data" pairs one "firstCategory" object with its
                // "secondCategory" array. For example, one element with two entries in
                // secondCategory yields one Classification whose list holds two
                // ClassificationChild items.
                val mJsonArray = json.onGetJsonArray("data")
                // An empty "data" array skips the loop, and callBack still runs with an empty
                // list.
                for (i in 0 until mJsonArray.length()) {
                    val mJsonObject = mJsonArray.getJSONObject(i)
                    val child = arrayListOf<ClassificationChild>()
                    // A fresh child list is made for each first-level entry, so children never
                    // carry over between categories.
                    val secondJsonArray = mJsonObject.onGetJsonArray("secondCategory")
                    for (j in 0 until secondJsonArray.length()) {
                        val secondJsonObject = secondJsonArray.getJSONObject(j)
                        val mClassificationChild = ClassificationChild(
                            categoryId = secondJsonObject.onGetInt("categoryId"),
                            icon = secondJsonObject.onGetString("icon"),
                            categoryName = secondJsonObject.onGetString("categoryName"),
                            seoMsg = secondJsonObject.onGetJsonObject("seoMsg").let { seoMsg ->
                                ClassificationSeoMsg(
                                    title = seoMsg.onGetString("title"),
                                    keyword = seoMsg.onGetString("keyword"),
                                    description = seoMsg.onGetString("description")
                                )
                            }
                        )
                        child.add(mClassificationChild)
                    }
                    // The first-level category is read after its children are built, and the
                    // finished child list is attached as list.
                    val mFirstCategory = mJsonObject.onGetJsonObject("firstCategory")
                    val mFirstCategoryData =
                        Classification(
                            categoryId = mFirstCategory.onGetInt("categoryId"),
                            icon = mFirstCategory.onGetString("icon"),
                            categoryName = mFirstCategory.onGetString("categoryName"),
                            seoMsg = mFirstCategory.onGetJsonObject("seoMsg").let { seoMsg ->
                                ClassificationSeoMsg(
                                    title = seoMsg.onGetString("title"),
                                    keyword = seoMsg.onGetString("keyword"),
                                    description = seoMsg.onGetString("description")
                                )
                            },
                            list = child
                        )
                    // Categories are appended in the order the server returns them, so the UI gets
                    // the server's ordering.
                    mList.add(mFirstCategoryData)
                }
                // callBack runs once, after the whole tree is built, not once per category.
                callBack(mList)
            }
        )
    }

    /**
     * 获取首页商品列表
     * @param activity 上下文
     * @param page 页码
     * @param categoryId 分类id
     * @param martId 商家id
     * @param search 搜索关键字
     * @param callBack 回调
     */
    fun getGoodsList(
        activity: Activity,
        page: Int,
        categoryId: Int?,
        martId: Int?,
        search: String?,
        orderBy: String?,
        callBack: (List<GoodsData>) -> Unit,
        callBackFinish: () -> Unit
    ) {
        // Page size is fixed at 10 in all three goods-list methods, so a caller can treat a page
        // with fewer than 10 items as the last one.
        val mMap = mutableMapOf<String, Any?>()
        mMap["limit"] = 10
        mMap["page"] = page
        // Optional filters are added only when non-null, so absent filters are left out of the
        // request instead of being sent as null. For example, page 2 with categoryId 5 and the
        // rest null sends {limit: 10, page: 2, categoryId: 5}.
        categoryId?.let { mMap["categoryId"] = categoryId }
        martId?.let { mMap["martId"] = martId }
        search?.let { mMap["search"] = search }
        orderBy?.let { mMap["orderBy"] = orderBy }
        // The finish callback is passed as finish to requestNetworkBody, separately from the
        // success handler, so when it fires is decided there and not in this method.
        requestNetworkBody(
            activity,
            "good/page",
            mMap,
            HttpMethod.POST,
            { json, _ ->
                //解析数据
                val mJsonObject = json.onGetJsonObject("data")
                // Items sit one level down, at data.list; getSearchGoodsList reads a different
                // shape.
                val mJsonArray = mJsonObject.onGetJsonArray("list")
                //整理数据
                val goodsDataList = MyPublicFun.onJieXiShangPinList(mJsonArray)
                // The item parsing is shared through MyPublicFun.onJieXiShangPinList, so all three
                // list methods produce GoodsData the same way.
                callBack(goodsDataList)
            },
            finish = callBackFinish
        )
    }

    /**
     * 获取商品列表
     * @param activity 上下文
     * @param page 页码
     * @param categoryId 分类id
     * @param martId 商家id
     * @param search 搜索关键字
     * @param orderBy 排序规则
     * @param callBack 回调
     * @param callBackFinish 结束回调
     */
    fun getShopGoodsList(
        activity: Activity,
        page: Int,
        categoryId: Int?,
        martId: Int?,
        search: String?,
        orderBy: String?,
        callBack: (List<GoodsData>) -> Unit,
        callBackFinish: () -> Unit
    ) {
        // Builds the same map as getGoodsList (limit 10, page, then only the non-null filters);
        // only the endpoint differs.
        val mMap = mutableMapOf<String, Any?>()
        mMap["limit"] = 10
        mMap["page"] = page
        categoryId?.let { mMap["categoryId"] = categoryId }
        martId?.let { mMap["martId"] = martId }
        search?.let { mMap["search"] = search }
        orderBy?.let { mMap["orderBy"] = orderBy }
        // Sends to "good/goodpage" instead of "good/page". The reply is read the same way, from
        // data.list.
        requestNetworkBody(
            activity,
            "good/goodpage",
            mMap,
            HttpMethod.POST,
            { json, _ ->
                //解析数据
                val mJsonObject = json.onGetJsonObject("data")
                // Same data.list shape as getGoodsList, so a change to that reply format affects
                // both methods.
                val mJsonArray = mJsonObject.onGetJsonArray("list")
                //整理数据
                val goodsDataList = MyPublicFun.onJieXiShangPinList(mJsonArray)
                callBack(goodsDataList)
            },
            finish = callBackFinish
        )
    }

    /**
     * 获取搜索商品列表
     * @param activity 上下文
     * @param page 页码
     * @param categoryId 分类id
     * @param martId 商家id
     * @param search 搜索关键字
     * @param orderBy 排序规则
     * @param callBack 回调
     * @param callBackFinish 结束回调
     */
    fun getSearchGoodsList(
        activity: Activity,
        page: Int,
        categoryId: Int?,
        martId: Int?,
        search: String?,
        orderBy: String?,
        callBack: (List<GoodsData>) -> Unit,
        callBackFinish: () -> Unit
    ) {
        // Same request map as the other two list methods: limit 10, page, and only the filters
        // that are non-null.
        val mMap = mutableMapOf<String, Any?>()
        mMap["limit"] = 10
        mMap["page"] = page
        categoryId?.let { mMap["categoryId"] = categoryId }
        martId?.let { mMap["martId"] = martId }
        search?.let { mMap["search"] = search }
        orderBy?.let { mMap["orderBy"] = orderBy }
        // The search endpoint returns its items straight in "data" as an array, not under
        // data.list, which is why the parsing below skips the inner object.
        requestNetworkBody(
            activity,
            "good/list/search",
            mMap,
            HttpMethod.POST,
            { json, _ ->
                //解析数据
                val mJsonArray = json.onGetJsonArray("data")
                //整理数据
                val goodsDataList = MyPublicFun.onJieXiShangPinList(mJsonArray)
                // The list is passed as parsed; an empty "data" array gives callBack an empty
                // list.
                callBack(goodsDataList)
            },
            finish = callBackFinish
        )
    }
}
