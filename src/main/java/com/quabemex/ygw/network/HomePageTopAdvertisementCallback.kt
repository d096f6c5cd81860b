/*
 * Parses the reply's "data" array into AdvertisementData items for the home page's top
 * advertisements. It collects them in reply order and passes the list to the callback once. The
 * message argument is not used.
 */
package com.quabemex.ygw.network

import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.AdvertisementData
import org.json.JSONObject

class HomePageTopAdvertisementCallback (private val callBack: (ArrayList<AdvertisementData>)->Unit): (JSONObject, String) -> Unit {
    override fun invoke(json: JSONObject, msg: String) {
        val array = ArrayList<AdvertisementData>()
        val data = json.onGetJsonArray("data")
        for(i in 0 until data.length()){
            val temp = data.getJSONObject(i)
            // Values are passed by position: name comes before advertsId here, so this order must
            // match the AdvertisementData constructor.
            array.add(
                AdvertisementData(
                    temp.onGetString("name"),
                    temp.onGetInt("advertsId"),
                    temp.onGetString("title"),
                    temp.onGetString("href"),
                    temp.onGetInt("type"),
                    temp.onGetInt("status"),
                    temp.onGetString("picImg"),
                    temp.onGetString("remarks"),
                    temp.onGetString("beginTime"),
                    temp.onGetString("endTime"),
                    temp.onGetString("content")
                )
            )
        }
        callBack.invoke(array)
    }
}
