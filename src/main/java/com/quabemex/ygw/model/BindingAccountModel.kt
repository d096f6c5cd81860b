/*
 * Binds and unbinds the logged-in user's WeChat and zfb accounts on the server, and mirrors each
 * successful change into both the in-memory login user and the user cached in CacheShared. Every
 * call goes through requestNetworkBody as a POST in form mode, so its HashMap ends up as query
 * text after the token. mAryPay holds the two display rows, with button labels read from the login
 * user at construction.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.dataclass.PayData
import org.xutils.http.HttpMethod
import java.util.HashMap

/**
 *              绑定账户
 */
class BindingAccountModel: BaseModel() {

    /**
     * The labels are fixed when the model is built and none of the methods here rebuild the array,
     * so after a bind or unbind they show the old state until a new model is built.
     */
    val mAryPay: Array<PayData>

    init {
        // Construction needs a logged-in user, because mLoginUserData!! throws
        // NullPointerException when it is null. WeChat counts as bound when openIdApp is
        // non-blank, and zfb when zfb is non-blank.
        mAryPay = arrayOf(
            // 微信是否绑定
            PayData(R.mipmap.ic_weixin, "微信", if (MyApplication.instance.mPublicData.mLoginUserData!!.openIdApp.isNotBlank()) "解除授权" else "关联账户", false),
            // 支付宝是否绑定
            PayData(R.mipmap.ic_zhifubao, "支付宝", if (MyApplication.instance.mPublicData.mLoginUserData!!.zfb.isBlank()) "关联账户" else "解除授权", false)
        )
    }

    /**
     *      微信绑定
     *
     * @param activity  当前Activity实例
     * @param unionId   微信unionId
     * @param openId    微信openId
     * @param callBack  成功回调
     */
    fun onWxBinding(activity: Activity, unionId: String, openId: String, callBack: (String) -> Unit){
        val hashMap = HashMap<String, String>()
        // These keys become the query text, e.g. &unionid=<unionId>&openidApp=<openId> after the
        // token.
        hashMap["unionid"] = unionId
        hashMap["openidApp"] = openId
        requestNetworkBody(
            activity = activity,
            type = "user/wx/bind",
            body = hashMap,
            httpMethod = HttpMethod.POST,
            success = { _, msg ->
                // 改变全局变量
                MyApplication.instance.mPublicData.mLoginUserData?.apply {
                    // Local state changes only on code 0; no failed callback is passed, so any
                    // other code shows the default dialog and leaves local data as it was.
                    this.unionId = unionId
                    this.openIdApp = openId
                }
                // 保存修改到本地缓存
                CacheShared.getUserInfoFromSharedCache()?.let {
                    // The cached copy is written back only if one exists; with no cached user,
                    // only the in-memory user changes.
                    it.unionId = unionId
                    it.openIdApp = openId
                    CacheShared.saveUserInfoToSharedCache(it)
                }
                callBack.invoke(msg)
            }
        )
    }

    /**
     *      微信解绑
     *
     * @param activity  当前Activity实例
     * @param callBack  成功回调
     */
    fun onWxUnBinding(activity: Activity, callBack: (String) -> Unit){
        // The empty map adds nothing to the URL, so the request carries just the token.
        requestNetworkBody(
            activity = activity,
            type = "user/wx/unbind",
            body = HashMap<String, String>(),
            httpMethod = HttpMethod.POST,
            success = { _, msg ->
                // 改变全局变量
                MyApplication.instance.mPublicData.mLoginUserData?.apply {
                    // These fields are cleared to empty strings, which makes the blank check used
                    // by mAryPay read as unbound.
                    this.unionId = ""
                    this.openIdApp = ""
                }
                // 保存修改到本地缓存
                CacheShared.getUserInfoFromSharedCache()?.let {
                    it.unionId = ""
                    it.openIdApp = ""
                    CacheShared.saveUserInfoToSharedCache(it)
                }
                callBack.invoke(msg)
            }
        )
    }

    /**
     *      支付宝绑定
     *
     * @param activity  当前Activity实例
     * @param userId    支付宝userId
     * @param callBack  成功回调
     */
    fun onZfbBinding(activity: Activity, userId: String, callBack: (String) -> Unit){
        val hashMap = HashMap<String, String>()
        hashMap["zfb"] = userId
        requestNetworkBody(
            activity = activity,
            type = "user/zfb/bind",
            body = hashMap,
            httpMethod = HttpMethod.POST,
            success = { _, msg ->
                // 改变全局变量
                MyApplication.instance.mPublicData.mLoginUserData?.apply {
                    this.zfb = userId
                }
                // 保存修改到本地缓存
                CacheShared.getUserInfoFromSharedCache()?.let {
                    it.zfb = userId
                    CacheShared.saveUserInfoToSharedCache(it)
                }
                callBack.invoke(msg)
            }
        )
    }

    /**
     *      支付宝解绑
     *
     * @param activity  当前Activity实例
     * @param callBack  成功回调
     */
    fun onZfbunBinding(activity: Activity, callBack: (String) -> Unit){
        requestNetworkBody(
            activity = activity,
            type = "user/zfb/unbind",
            body = HashMap<String, String>(),
            httpMethod = HttpMethod.POST,
            success = { _, msg ->
                // 改变全局变量
                MyApplication.instance.mPublicData.mLoginUserData?.apply {
                    // This mirrors onWxUnBinding but clears only zfb, leaving the WeChat fields
                    // untouched.
                    this.zfb = ""
                }
                // 保存修改到本地缓存
                CacheShared.getUserInfoFromSharedCache()?.let {
                    it.zfb = ""
                    CacheShared.saveUserInfoToSharedCache(it)
                }
                callBack.invoke(msg)
            }
        )
    }
}
