/*
 * Starts a balance top-up by posting the amount and record type, then hands the server's "data"
 * string to PublicModel's WeChat or Alipay payment flow, chosen by that same type.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetString
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.PayData
import org.xutils.http.HttpMethod

class SurplusRechargeModel : BaseModel() {
    /**
     * The two payment choices are 微信 (WeChat) and 支付宝 (Alipay), in display order, both built with
     * an empty third field and false.
     */
    @JvmField
    val mAryPay = arrayOf(
        PayData(R.mipmap.ic_weixin, "微信", "", false),
        PayData(R.mipmap.ic_zhifubao, "支付宝", "", false)
    )

    //充值
    fun onSurplusRecharge(
        activity: Activity,
        amount: String,
        type: Int,
        callBackWx: () -> Unit,
        callBackZfb: () -> Unit) =
        requestNetworkBody(activity,
            "rechargerecord/save/json",
            HashMap<String, Any>().apply {
                put("amount", amount)
                put("recordType", type)
            },
            HttpMethod.POST,
            success = { json, _ ->
                when (type) {
                    // When the type is 1, the payment goes to the WeChat flow with callBackWx, and
                    // when it is 2, it goes to Alipay with callBackZfb. With any other value the
                    // request is still sent, but nothing happens on success.
                    1 -> PublicModel.onWxPay(activity, json.onGetString("data"), callBackWx)
                    2 -> PublicModel.onZfbPay(activity, json.onGetString("data"), callBackZfb)
                }
            })
}
