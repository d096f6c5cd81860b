/*
 * Discards the response JSON and message, then calls the supplied no-argument callback each time
 * it is invoked.
 */
package com.quabemex.ygw.network

import org.json.JSONObject

class ReviewShopCommitCallback(private val callBack:()->Unit): (JSONObject, String) -> Unit{
    override fun invoke(json: JSONObject, msg: String) {
        callBack.invoke()
    }
}
