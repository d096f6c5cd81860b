/*
 * Submits a balance withdrawal by posting the amount, the transfer type and the pay password, and
 * on success passes only the server's message string to the callback.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.PayData
import org.xutils.http.HttpMethod

class SurplusWithdrawalModel : BaseModel() {
    /**
     * The three payout choices are 微信 (WeChat), 支付宝 (Alipay) and 银行卡 (bank card), in display
     * order.
     */
    @JvmField
    val mAryPay = arrayOf(
        PayData(R.mipmap.ic_weixin, "微信", "", false),
        PayData(R.mipmap.ic_zhifubao, "支付宝", "", false),
        PayData(R.mipmap.ic_unionpay, "银行卡", "", false)
    )

    //提现
    fun onSurplusWithdrawal(
        activity: Activity,
        amount: String,
        tradeType: Int,
        payPassword: String,
        callBack: (String) -> Unit) =
        requestNetworkBody(activity,
            "withdrawalapply/save/json",
            HashMap<String, Any>().apply {
                put("amount", amount)
                // The tradeType argument is sent under the key transType.
                put("transType", tradeType)
                put("payPassword", payPassword)
            },
            HttpMethod.POST,
            success = { _, msg ->
                callBack(msg)
            })
}
