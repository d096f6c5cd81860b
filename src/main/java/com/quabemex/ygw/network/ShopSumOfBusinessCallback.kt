/*
 * Parses a business summary. Each element of "list" becomes a ShopVolumeOfBusiness holding a time
 * string, an order count and a turnover sum. The callback then receives the top-level
 * "allOrderCount" and "allTurnover" along with that list.
 */
package com.quabemex.ygw.network

import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.ShopVolumeOfBusiness
import org.json.JSONObject

class ShopSumOfBusinessCallback(private val callBack:(allOrderCount:Int,allTurnover:Int,data:ArrayList<ShopVolumeOfBusiness>)->Unit): (JSONObject, String) -> Unit{
    override fun invoke(json: JSONObject, msg: String) {
        val allData = ArrayList<ShopVolumeOfBusiness>()
        val data = json.onGetJsonArray("list")
        for(i in 0 until data.length()){
            val dataJson = data.getJSONObject(i)
            val dataItem = ShopVolumeOfBusiness(
                dataJson.onGetString("time"),
                dataJson.onGetInt("orderCount"),
                dataJson.onGetInt("turnoverSum"))
            allData.add(dataItem)
        }
        // The totals come from the top-level object and are not summed from the list, so they need
        // not equal the per-item values.
        callBack.invoke(
            json.onGetInt("allOrderCount"),
            json.onGetInt("allTurnover"),
            allData)
    }
}
