/*
 * Wraps two red-envelope requests around BaseModel.requestNetworkBody and reports only successful
 * results through callbacks. Sending posts mSendRedEnvelopesData and returns the response's "data"
 * string as an order number. Claiming posts to a path built from the config id and returns the
 * amount.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.SendRedEnvelopesData
import org.json.JSONObject
import org.xutils.http.HttpMethod

class RedEnvelopesMagModel : BaseModel() {
    /**
     * Request body filled in by the caller before onSendRedEnvelopes, and sent as JSON because
     * isJsonBody is true.
     */
    val mSendRedEnvelopesData = SendRedEnvelopesData("", "", 0f, "", 0, 0, "", 0, 0f, 0, 0, 0, "")

    /**
     * callBack receives the "data" field of the response read as a string.
     */
    fun onSendRedEnvelopes(activity: Activity, callBack: (orderNumber: String) -> Unit) {
        requestNetworkBody(activity, "redpackconfig/grant/json", mSendRedEnvelopesData, HttpMethod.POST,
                success = { json: JSONObject, _: String ->
                    callBack(json.onGetString("data"))
                }, isJsonBody = true)
    }

    /**
     * configId goes into the URL path and no body is sent. org.json's getJSONObject throws if
     * "redpackRecordEntity" is absent, and amount is read as a Float.
     */
    fun onGetRedEnvelopes(activity: Activity, configId: Int, callBack: (Float) -> Unit) {
        requestNetworkBody(activity, "redpackconfig/get/$configId", null, HttpMethod.POST, success = { json: JSONObject, _: String ->
            val redpackRecordEntity = json.getJSONObject("redpackRecordEntity")
            callBack.invoke(redpackRecordEntity.onGetFloat("amount"))
        })
    }
}
