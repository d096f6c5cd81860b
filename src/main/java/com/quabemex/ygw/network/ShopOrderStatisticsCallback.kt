/*
 * Forwards the integers "onlineCount" and "offlineOrderCount", in that order, to the callback.
 * getInt throws if either key is absent.
 */
package com.quabemex.ygw.network

import org.json.JSONObject

class ShopOrderStatisticsCallback(private val callBack:(onlineOrderCount:Int,offlineOrderCount:Int)->Unit): (JSONObject, String) -> Unit{
    override fun invoke(json: JSONObject, msg: String) {
        callBack.invoke(json.getInt("onlineCount"), json.getInt("offlineOrderCount"))
    }
}
