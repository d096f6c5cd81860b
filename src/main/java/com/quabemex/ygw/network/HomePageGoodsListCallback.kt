/*
 * Converts each entry of the reply's "data" array into a GoodsData with thirty-four positional
 * fields, covering ids, prices, display flags, audit strings and stock. It then delivers the
 * complete list to the callback in one call. The message argument is ignored.
 */
package com.quabemex.ygw.network

import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.GoodsData
import org.json.JSONObject

class HomePageGoodsListCallback (private val callBack: (ArrayList<GoodsData>)->Unit): (JSONObject, String) -> Unit {
    override fun invoke(json: JSONObject, msg: String) {
        val array = ArrayList<GoodsData>()
        val data = json.onGetJsonArray("data")
        for(i in 0 until data.length()){
            val temp = data.getJSONObject(i)
            // Arguments are matched to GoodsData by position, so the order of these reads must
            // follow the constructor exactly. Some values that look numeric, such as sales and
            // sharePercent, are read as strings, while shippingFee is read as an Int.
            array.add(
                GoodsData(
                    temp.onGetInt("goodId"),
                    temp.onGetString("goodName"),
                    temp.onGetInt("goodNumber"),
                    temp.onGetFloat("maxPrice"),
                    temp.onGetFloat("minPrice"),
                    temp.onGetString("introduce"),
                    temp.onGetString("picImg"),
                    temp.onGetInt("showInTop"),
                    temp.onGetInt("showInNav"),
                    temp.onGetInt("showInLike"),
                    temp.onGetInt("showInHot"),
                    temp.onGetInt("showInShelve"),
                    temp.onGetString("searchKey"),
                    temp.onGetString("sales"),
                    temp.onGetString("units"),
                    temp.onGetInt("shippingFee"),
                    temp.onGetInt("activate"),
                    temp.onGetString("pageTitle"),
                    temp.onGetString("pageDescription"),
                    temp.onGetString("pageKeyword"),
                    temp.onGetString("remarks"),
                    temp.onGetString("createTime"),
                    temp.onGetString("createBy"),
                    temp.onGetString("shelveTime"),
                    temp.onGetString("shelveBy"),
                    temp.onGetString("updateBy"),
                    temp.onGetString("updateTime"),
                    temp.onGetInt("martId"),
                    temp.onGetInt("delFlag"),
                    temp.onGetString("sharePercent"),
                    temp.onGetInt("stock"),
                    temp.onGetInt("channelId"),
                    temp.onGetInt("categoryId"),
                    temp.onGetInt("parentId")
                )
            )
        }
        // The callback receives the list only after every entry is parsed, and it also gets an
        // empty list when the array is empty.
        callBack.invoke(array)
    }
}
