/*
 * Parses a shop list response into ShopData objects, reading the same 35 keys as ShopListCallback,
 * and passes the list to callBack. invoke iterates the "data" array in order, reads each element's
 * fields into locals, and constructs one ShopData per element. It calls callBack a single time
 * after the loop, and an empty array gives an empty list. The msg parameter is ignored.
 */
package com.quabemex.ygw.network

import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.ShopData
import org.json.JSONObject

class ShopByClassificationIdListCallback(val callBack: (ArrayList<ShopData>) -> Unit) :
    (JSONObject, String) -> Unit {
    override fun invoke(json: JSONObject, msg: String) {
        val data = ArrayList<ShopData>()
        val jsonArray = json.onGetJsonArray("data")
        for (i in 0 until jsonArray.length()) {
            // The shadowing json is the current element. getJSONObject throws if an entry is not
            // an object, which aborts the loop before callBack runs.
            val json = jsonArray.getJSONObject(i)
            val martId = json.onGetInt("martId")
            val channelId = json.onGetInt("channelId")
            val categoryId = json.onGetInt("categoryId")
            val keyword = json.onGetString("keyword")
            val log = json.onGetString("log")
            val martName = json.onGetString("martName")
            val self = json.onGetInt("self")
            val auditNote = json.onGetString("auditNote")
            val createTime = json.onGetString("createTime")
            val createBy = json.onGetString("createBy")
            val updateBy = json.onGetString("updateBy")
            val updateTime = json.onGetString("updateTime")
            val userId = json.onGetInt("userId")
            val type = json.onGetInt("type")
            val status = json.onGetInt("status")
            val realName = json.onGetString("realName")
            val idCardImg = json.onGetString("idCardImg")
            val idCardImg2 = json.onGetString("idCardImg2")
            val licenseNo = json.onGetString("licenseNo")
            val licenseImg = json.onGetString("licenseImg")
            val contact = json.onGetString("contact")
            val industry = json.onGetString("industry")
            val enabled = json.onGetInt("enabled")
            val address = json.onGetString("address")
            // Coordinates stay strings while distance below is a Float, so any numeric use of lat
            // and lon has to parse them first.
            val lat = json.onGetString("lat")
            val lon = json.onGetString("lon")
            val totalAssets = json.onGetInt("totalAssets")
            val province = json.onGetString("province")
            val city = json.onGetString("city")
            val area = json.onGetString("area")
            val town = json.onGetString("town")
            // centerFlag and topFlag are kept as strings, unlike the Int flags self and enabled
            // above.
            val centerFlag = json.onGetString("centerFlag")
            val topFlag = json.onGetString("topFlag")
            val distance = json.onGetFloat("distance")
            val martType = json.onGetString("martType")
            // ShopData is built positionally, so its 35 arguments must stay in the constructor's
            // order. Since many neighbours are Strings (keyword, log, martName), a swap compiles
            // without warning.
            data.add(
                ShopData(
                    martId,
                    channelId,
                    categoryId,
                    keyword,
                    log,
                    martName,
                    self,
                    auditNote,
                    createTime,
                    createBy,
                    updateBy,
                    updateTime,
                    userId,
                    type,
                    status,
                    realName,
                    idCardImg,
                    idCardImg2,
                    licenseNo,
                    licenseImg,
                    contact,
                    industry,
                    enabled,
                    address,
                    lat,
                    lon,
                    totalAssets,
                    province,
                    city,
                    area,
                    town,
                    centerFlag,
                    topFlag,
                    distance,
                    martType
                )
            )

        }
        // callBack receives the ArrayList itself, typed as ArrayList rather than List, so the
        // receiver can add to or remove from it.
        callBack(data)
    }
}
