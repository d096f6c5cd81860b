/*
 * Maps each entry of the reply's "data" array to a fixed-label list row that shows the user name,
 * creation time and an HTML-marked amount. The finished list then goes to the supplied callback;
 * the message argument is not read.
 */
package com.quabemex.ygw.network

import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.GongPaiAdpListData
import org.json.JSONObject

//获取回馈记录
class FeedBackRecordingCallback (private val callBack: (MutableList<GongPaiAdpListData>)->Unit):(JSONObject, String) -> Unit {
    override fun invoke(json: JSONObject, msg: String) {
        val array = mutableListOf<GongPaiAdpListData>()
        val data = json.onGetJsonArray("data")
        for(i in 0 until data.length()){
            val temp = data.getJSONObject(i)
            // The second and fifth fields are constant labels, and the sixth field is always
            // empty.
            array.add(
                GongPaiAdpListData(
                    temp.onGetString("userName"),
                    "公排回馈",
                    temp.onGetString("createTime"),
                    "<small><small>¥</small></small><b>" +
                            "${temp.onGetFloat("amount")}" +
                            "</b>",
                    "已回馈",
                    ""
                )
            )
        }
        // The callback is called once, even when no entries were read.
        callBack.invoke(array)
    }
}
