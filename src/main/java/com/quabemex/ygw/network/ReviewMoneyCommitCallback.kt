/*
 * Ignores the response and its message and just signals completion through callBack.
 */
package com.quabemex.ygw.network

import org.json.JSONObject

/**
 *  作用:提交审核
 */
class ReviewMoneyCommitCallback(val callBack:()->Unit):(JSONObject,String) -> Unit {
    override fun invoke(json: JSONObject, msg: String) {
        callBack.invoke()
    }
}
