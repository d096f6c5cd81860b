/*
 * Handles the WeChat SDK's login and share callbacks. onInit passes the launching intent to
 * MyWeiXin.api, and the SDK then reports back through onResp. A successful login sends the auth
 * code through WxEntryModel and passes the resulting union id and open id to the static
 * mWxLoginCallBack. Every other outcome closes the activity, and failed logins show a toast first.
 * Callers must set mWxLoginCallBack before login starts, and nothing here clears it.
 */
package com.example.yiyuan.yiyuanjiuye.wxapi

import com.example.wx.MyWeiXin
import com.example.xutils.tools.MyLog
import com.example.xutils.tools.MyToast
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.model.WxEntryModel
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : MyActivity(), IWXAPIEventHandler {

    /**
     *  微信登陆接口
     */
    val mModel = WxEntryModel()

    override fun onInit() {
        MyWeiXin.api.handleIntent(intent, this)
    }

    override fun onSetClick() {

    }


    override fun onResp(resp: BaseResp?) {
        MyLog.i("aaaaaaaaa   " + resp?.type + "   " + resp?.errCode)
        // The !! throws if the SDK delivers a null response, so nothing below checks resp for
        // null.
        when (resp!!.type) {
            ConstantsAPI.COMMAND_SENDAUTH// 登陆
            -> {
                // Any other error code (send failed, unsupported, banned...) is a failed login.
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_AUTH_DENIED
                    -> {
                        MyToast.showToast("用户拒绝")
                        finish()
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL
                    -> {
                        MyToast.showToast("用户取消")
                        finish()
                    }
                    BaseResp.ErrCode.ERR_OK
                    -> {
                        // This cast holds because this branch only runs for COMMAND_SENDAUTH
                        // responses.
                        val code = (resp as SendAuth.Resp).code
                        mModel.getTokenAndOpenId(code, { unionId, openId ->
                            mWxLoginCallBack?.invoke(unionId, openId)
                            // finish runs only inside the model's callback, so the activity stays
                            // open until getTokenAndOpenId reports back.
                            finish()
                        })
                    }
                    else -> {
                        MyToast.showToast("登录失败")
                        finish()
                    }
                }
            }
            // Share results need no handling here, so they only close the activity.
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX// 分享
            -> finish()
            else -> finish()
        }
    }

    override fun onReq(req: BaseReq?) {}


    override fun onGetContentViewLayoutId(): Int = R.layout.activity_w_x_entry


    companion object {

        /**
         * Holds one listener shared by all instances, so a later assignment replaces the previous
         * one.
         */
        var mWxLoginCallBack: ((String, String) -> Unit)? = null
    }
}
