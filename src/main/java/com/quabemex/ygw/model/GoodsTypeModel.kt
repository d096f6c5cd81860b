/*
 * Fetches the channel list from the server and turns each JSON entry into a GoodsTypeData.
 * getGoodsTypeList posts to channel/list and passes the response's data array to
 * onJieXiGoodsTypeJsonArray. The parser's result goes straight to the callback. The parser is
 * public, so it can also be used on any array of the same shape.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.GoodsType2Data
import com.quabemex.ygw.dataclass.GoodsTypeData
import org.json.JSONArray
import org.xutils.http.HttpMethod

class GoodsTypeModel:BaseModel() {
    //获取商品样式列表
    fun getGoodsTypeList(activity: Activity, callBack: (ArrayList<GoodsTypeData>) -> Unit){
        // A null parameter map is passed here, where getGoodsMainInfo passes an empty one.
        requestNetworkBody(activity, "channel/list",null, HttpMethod.POST, success = {jsonObject, msg ->
            val data = jsonObject.onGetJsonArray("data")
            callBack.invoke(onJieXiGoodsTypeJsonArray(data))
        })
    }
    //解析商品样式列表JsonArray
    fun onJieXiGoodsTypeJsonArray(jsonArray: JSONArray) : ArrayList<GoodsTypeData>{
        val goodsTypeList = ArrayList<GoodsTypeData>()
        // An empty array yields an empty list, and entries keep the order they have in the JSON
        // array.
        for (i in 0..jsonArray.length() - 1){
            val json = jsonArray.getJSONObject(i)
            val channelId = json.onGetInt("channelId")
            val name = json.onGetString("name")
            val model = json.onGetInt("model")
            val icon = json.onGetString("icon")
            val goodsTypes2Data = ArrayList<GoodsType2Data>()
            // The second-level types are not read from this JSON, so list is always
            // empty here.
            goodsTypeList.add(GoodsTypeData(channelId = channelId
                ,name = name
                ,model = model
                ,icon = icon
                ,list = goodsTypes2Data))
        }
        return goodsTypeList
    }
}
