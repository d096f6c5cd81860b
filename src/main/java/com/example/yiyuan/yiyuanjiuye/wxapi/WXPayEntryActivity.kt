/*
 * Receives WeChat pay results. onInit passes the intent to MyWeiXin.api, and onResp forwards the
 * result code to the static mPayCallBack before finishing in every case.
 */
package com.example.yiyuan.yiyuanjiuye.wxapi

import com.example.wx.MyWeiXin
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : MyActivity(), IWXAPIEventHandler {

    override fun onInit() {
        MyWeiXin.api.handleIntent(intent, this)
    }

    override fun onSetClick() {

    }

    override fun onResp(resp: BaseResp?) {
        // Only ERR_OK, ERR_COMM and ERR_USER_CANCEL reach the callback. Any other code closes the
        // activity without notifying it.
        when (resp!!.errCode) {
            BaseResp.ErrCode.ERR_OK -> mPayCallBack?.invoke(BaseResp.ErrCode.ERR_OK)
            BaseResp.ErrCode.ERR_COMM -> mPayCallBack?.invoke(BaseResp.ErrCode.ERR_COMM)
            BaseResp.ErrCode.ERR_USER_CANCEL -> mPayCallBack?.invoke(BaseResp.ErrCode.ERR_USER_CANCEL)
        }
        finish()
    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onGetContentViewLayoutId(): Int = R.layout.activity_w_x_pay_entry

    companion object {

        /**
         * Set this before starting a payment. A null value means results are dropped silently.
         */
        var mPayCallBack: ((Int) -> Unit)? = null
    }
}
