/*
 * Forwards the integers "onlineTurnover" and then "offTurnover" to the callback. getInt throws if
 * either key is missing.
 */
package com.quabemex.ygw.network

import org.json.JSONObject

class ShopMoneyStatisticsCallback(private val callBack:(onlineMoney:Int, offlineMoney:Int)->Unit): (JSONObject, String) -> Unit{
    override fun invoke(json: JSONObject, msg: String) {
        callBack.invoke(json.getInt("onlineTurnover"),json.getInt("offTurnover"))
    }
}
