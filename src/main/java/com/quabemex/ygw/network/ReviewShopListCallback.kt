/*
 * Turns a paged response into review records. It walks the "list" array inside "page" and maps
 * each element, in array order, to a ReviewShopModel.ReviewData. It then hands the complete list
 * to the callback in one call.
 */
package com.quabemex.ygw.network

import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.model.ReviewShopModel
import org.json.JSONObject

class ReviewShopListCallback(private val callBack:(data:ArrayList<ReviewShopModel.ReviewData>)->Unit):(JSONObject, String) -> Unit{
    override fun invoke(json: JSONObject, msg: String) {
        val allReviewData = ArrayList<ReviewShopModel.ReviewData>()
        // getJSONObject and getJSONArray throw if "page" or "list" is missing, so the callback is
        // skipped then. An empty list still yields a callback with an empty ArrayList.
        val pageObject = json.getJSONObject("page")
        val allData = pageObject.getJSONArray("list")
        for(i in 0 until allData.length()){
            val data = allData.getJSONObject(i)
            // The constructor arguments are positional. The last two are fixed at -1 rather than
            // read from the response.
            val reviewData = ReviewShopModel.ReviewData(
                data.onGetInt("martId"),
                data.onGetInt("userId"),
                data.onGetString("log"),
                data.onGetString("martName"),
                data.onGetString("realName"),
                data.onGetString("contact"),
                data.onGetString("createTime"),
                data.onGetString("updateTime"),
                data.onGetString("address"),
                -1,
                -1,
            )
            allReviewData.add(reviewData)
        }
        callBack.invoke(allReviewData)
    }
}
