/*
 * Runs Alipay authorization and payment calls on a worker thread, because AuthTask and PayTask
 * block while they run. Each result map is then handled on the UI thread through runOnUiThread. A
 * resultStatus of "9000" counts as success; any other status opens a MyTitleDialog.
 */
package com.quabemex.ygw.tools

import android.app.Activity
import com.alipay.sdk.app.AuthTask
import com.alipay.sdk.app.PayTask
import com.example.xutils.dialog.MyTitleDialog
import kotlin.concurrent.thread

object MyZfb {

    fun onShouQuan(activity: Activity, data: String, callBack: (user_id: String) -> Unit) {
        thread {
            val zfb = AuthTask(activity).authV2(data, true)
            activity.runOnUiThread {
                // Example: result "a=1&user_id=2088&b=2" is split on "&", the part starting with
                // "user_id" becomes ["user_id","2088"], and callBack gets "2088".
                if (zfb["resultStatus"] == "9000") {
                    zfb["result"]?.let {
                        if (it.isNotBlank()) {
                            val data = it.split("&")
                            val userId = data.find { s -> s.startsWith("user_id") }?.split("=")
                            if (userId != null) {
                                if (userId.size >= 2) {
                                    callBack(userId[1])
                                } else {
                                    MyTitleDialog.onShow(activity, strContent = "支付宝参数异常")
                                }
                            }
                        } else {
                            MyTitleDialog.onShow(activity, strContent = "授权异常")
                        }
                    }
                } else {
                    MyTitleDialog.onShow(activity, strContent = "授权失败")
                }
            }
        }
    }

    fun onPay(activity: Activity, data: String, callBack: () -> Unit) {
        thread {
            // Success only calls callBack with no arguments, so the caller gets no payment
            // details.
            val zfb = PayTask(activity).payV2(data, true)
            activity.runOnUiThread {
                if (zfb["resultStatus"] == "9000") {
                    callBack()
                } else {
                    MyTitleDialog.onShow(activity, strContent = "支付失败")
                }
            }
        }
    }
}
