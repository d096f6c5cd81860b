/*
 * Invokes the supplied no-argument callback each time it is called, ignoring the JSON and message.
 */
package com.quabemex.ygw.network

import org.json.JSONObject

class YESendRedPackageCallback(private val callBack:()->Unit): (JSONObject, String) -> Unit{
    override fun invoke(json: JSONObject, msg: String) {
        callBack.invoke()
    }
}
