/*
 * Reads the shop category array under "data" into ShopTypeData entries, in array order, and
 * delivers them to callBack once.
 */
package com.quabemex.ygw.network

import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.ShopTypeChildData
import com.quabemex.ygw.dataclass.ShopTypeData
import org.json.JSONObject

/**
 *  作用:获取门店分类
 */
class ShopClassificationCallback(val callBack: (ArrayList<ShopTypeData>) -> Unit) :
    (JSONObject, String) -> Unit {
    override fun invoke(json: JSONObject, msg: String) {
        val data = ArrayList<ShopTypeData>()
        val jsonArray = json.onGetJsonArray("data")
        for (i in 0 until jsonArray.length()) {
            val json = jsonArray.getJSONObject(i)
            val channelId = json.onGetInt("channelId")
            val name = json.onGetString("name")
            val model = json.onGetInt("model")
            val icon = json.onGetString("icon")
            // A fresh, empty child list is made per category and nothing from the response is
            // added to it, so no two entries share one list.
            val childArr = ArrayList<ShopTypeChildData>()
            data.add(ShopTypeData(channelId, name, model, icon, childArr))
        }
        callBack.invoke(data)
    }
}
