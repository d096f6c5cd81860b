/*
 * Reads the nested "user" object from a response and passes its integer "status" value to the
 * supplied callback.
 */
package com.quabemex.ygw.network

import com.example.xutils.tools.onGetInt
import org.json.JSONObject

class ReviewMoneyTransferCheckCallback(private val callBack:(currentState:Int)->Unit): (JSONObject, String) -> Unit{
    override fun invoke(json: JSONObject, msg: String) {
        // org.json's getJSONObject throws if "user" is absent, so the callback is not reached in
        // that case.
        val jsonObject = json.getJSONObject("user")
        callBack.invoke(jsonObject.onGetInt("status"))
    }
}
