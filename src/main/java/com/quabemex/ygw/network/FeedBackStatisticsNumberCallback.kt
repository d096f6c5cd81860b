/*
 * Reads the reply's "data" array into count and status pairs, one per entry, and passes the whole
 * list to the callback. The message argument is unused.
 */
package com.quabemex.ygw.network

import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.quabemex.ygw.model.FeedBackModel
import org.json.JSONObject

/**获取每种状态有多少单
 * **/
class FeedBackStatisticsNumberCallback(private val callBack: (MutableList<FeedBackModel.CountStatus>)->Unit):(JSONObject, String) -> Unit {
    override fun invoke(json: JSONObject, msg: String) {
        val array = mutableListOf<FeedBackModel.CountStatus>()
        val data = json.onGetJsonArray("data")
        for(i in 0 until data.length()){
            val temp = data.getJSONObject(i)
            // The constructor takes count first and status second, the reverse of how the keys are
            // listed in the reply.
            array.add(
                FeedBackModel.CountStatus(
                    temp.onGetInt("count"),
                    temp.onGetInt("status")
                )
            )
        }
        callBack.invoke(array)
    }
}
