/*
 * Loads referral statistics in two chained requests. The first fills three TextViews with summary
 * figures. When that request finishes, its callBackFinish starts the second, which fetches
 * per-store turnover for the range from mStartDate to mEndDate, refills the shared mList and
 * pushes it to the adapter. Because of this order, the list refresh always follows the summary
 * call.
 */
package com.quabemex.ygw.model

import android.app.Activity
import android.widget.TextView
import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetJsonObject
import com.example.xutils.tools.onGetJsonObjectForArray
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.TuiJianShuJuTongJiData
import com.quabemex.ygw.network.NetworkRequest
import com.quabemex.ygw.view.adapter.AdpTuiJianShuJuTongJi
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TuiJianShuJuTongJiModel {
    val mList: MutableList<TuiJianShuJuTongJiData> = ArrayList()

    /**
     * The pattern is all numeric, and the fixed locale keeps the output independent of the
     * device's language settings.
     */
    @JvmField
    val mFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CANADA)
    /**
     * Both bounds default to the date at construction, so the first query covers a single day
     * unless callers reassign them first.
     */
    var mStartDate: String = mFormat.format(Date(System.currentTimeMillis()))
    var mEndDate: String = mFormat.format(Date(System.currentTimeMillis()))

    //获取数据
    fun getTuiJianTongJiShuJu(
        activity: Activity,
        tvAdminCnt: TextView,
        tvOrderCnt: TextView,
        tvOrderAmount: TextView,
        adapter: AdpTuiJianShuJuTongJi
    ) {
        // The texts are reset to "0" before the request, so older figures are not left on screen
        // while it runs.
        tvAdminCnt.text = "0"
        tvOrderCnt.text = "0"
        tvOrderAmount.text = "0"
        NetworkRequest.getTuiJianTongJiShuJu(
            activity,
            null,
            callBackOk = { json, msg ->
                json.onGetJsonObject("data").run {
                    // The values are parsed as floats, so a count of 3 shows as "3.0".
                    tvAdminCnt.text = onGetFloat("admartCnt").toString()
                    tvOrderCnt.text = onGetFloat("orderCnt").toString()
                    tvOrderAmount.text = onGetFloat("orderAmount").toString()
                }
            },
            callBackFinish = {
                getTuiJianTongJiYingYeE(activity, adapter)
            }
        )
    }

    //获取营业额
    fun getTuiJianTongJiYingYeE(
        activity: Activity,
        adapter: AdpTuiJianShuJuTongJi
    ) {
        NetworkRequest.getTuiJianTongJiYingYeE(
            activity,
            HashMap<String, Any>().apply {
                // The dates are sent as strings in mFormat's yyyy-MM-dd form.
                put("begin", mStartDate)
                put("end", mEndDate)
            },
            callBackOk = { json, msg ->
                mList.clear()
                json.onGetJsonArray("data").run {
                    for (i in 0 until length()) {
                        onGetJsonObjectForArray(i).run {
                            // martName is read with org.json's plain getString, which throws
                            // JSONException if the key is missing.
                            mList.add(
                                TuiJianShuJuTongJiData(
                                    onGetString("log"),
                                    getString("martName"),
                                    onGetFloat("orderAmount")
                                )
                            )
                        }
                    }
                }
                adapter.setDataAndUpDate(mList)
            },
            callBackFinish = {}
        )
    }
}
