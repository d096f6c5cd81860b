/*
 * Adapts a no-argument callback to the response-handler shape, discarding the JSON and message.
 */
package com.quabemex.ygw.network

import org.json.JSONObject

class YEPayCallback(private val callback: () -> Unit) : (JSONObject, String) -> Unit {
    override fun invoke(json: JSONObject, msg: String) = callback()
}
