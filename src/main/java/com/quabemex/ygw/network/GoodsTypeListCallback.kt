/*
 * Builds one GoodsTypeData per entry of the reply's "data" array, taken from channelId, name,
 * model and icon. It passes the list to the callback once, after the loop, and does not read the
 * message argument.
 */
package com.quabemex.ygw.network

import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.GoodsType2Data
import com.quabemex.ygw.dataclass.GoodsTypeData
import org.json.JSONObject

class GoodsTypeListCallback (private val callBack: (ArrayList<GoodsTypeData>)->Unit):(JSONObject, String) -> Unit {
    override fun invoke(json: JSONObject, msg: String) {
        val array = ArrayList<GoodsTypeData>()
        val data = json.onGetJsonArray("data")
        for(i in 0 until data.length()){
            val temp = data.getJSONObject(i)
            // Each entry starts with its own new, empty GoodsType2Data list, so no second-level
            // types come from this reply.
            array.add(
                GoodsTypeData(
                    temp.onGetInt("channelId"),
                    temp.onGetString("name"),
                    temp.onGetInt("model"),
                    temp.onGetString("icon"),
                    ArrayList<GoodsType2Data>()
                )
            )
        }
        callBack.invoke(array)
    }
}
