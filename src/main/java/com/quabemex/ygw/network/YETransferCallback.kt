/*
 * Wraps a no-argument callback as a response handler that discards both the JSON and message.
 */
package com.quabemex.ygw.network

import org.json.JSONObject

class YETransferCallback(private val callback: () -> Unit) : (JSONObject, String) -> Unit {
    override fun invoke(json: JSONObject, msg: String) = callback()
}
