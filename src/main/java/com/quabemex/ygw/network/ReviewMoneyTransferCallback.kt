/*
 * Discards the response body and message, then invokes callBack with no arguments.
 */
package com.quabemex.ygw.network

import org.json.JSONObject

/**
 *  作用:审核人进行转账
 */
class ReviewMoneyTransferCallback(val callBack:()->Unit):(JSONObject,String) -> Unit{
    override fun invoke(json: JSONObject, msg: String) {
        callBack.invoke()
    }
}
