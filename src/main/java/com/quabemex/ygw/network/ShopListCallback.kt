/*
 * Builds ShopData objects from the "data" array of a shop list response and hands the resulting
 * ArrayList to callBack. For each element, in order, invoke reads 35 fields into locals,
 * constructs a ShopData from them, and appends it. callBack runs once after the loop, with an
 * empty list when the array is empty. The parsing matches ShopByClassificationIdListCallback key
 * for key, so a change to ShopData's constructor must be applied in both.
 */
package com.quabemex.ygw.network

import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.ShopData
import org.json.JSONObject

/**
 *  作用:获取门店列表
 */
class ShopListCallback(val callBack: (ArrayList<ShopData>) -> Unit) : (JSONObject, String) -> Unit {
    override fun invoke(json: JSONObject, msg: String) {
        val shopList = ArrayList<ShopData>()
        val dataArray = json.onGetJsonArray("data")
        for (i in 0 until dataArray.length()) {
            // This shadows the json parameter, so the fields below come from the element at index
            // i. getJSONObject throws JSONException for a non-object entry, leaving callBack
            // uncalled.
            val json = dataArray.getJSONObject(i)
            val martId = json.onGetInt("martId") //店铺id
            val channelId = json.onGetInt("channelId")
            val categoryId = json.onGetInt("categoryId")//所属分类id
            val keyword = json.onGetString("keyword")//关键字
            val log = json.onGetString("log")//门店简介
            val martName = json.onGetString("martName")//门店名称
            val self = json.onGetInt("self")//是否官方直营
            val auditNote = json.onGetString("auditNote")//备注
            val createTime = json.onGetString("createTime")//创建时间
            val createBy = json.onGetString("createBy")//创建者
            val updateBy = json.onGetString("updateBy")//更新者
            val updateTime = json.onGetString("updateTime")//更新时间
            val userId = json.onGetInt("userId")//归属的用户ID
            // Integer codes such as type, status and enabled are passed through untouched; no
            // mapping to labels happens here.
            val type = json.onGetInt("type") // 经营类型
            val status = json.onGetInt("status") //提交审核状态
            val realName = json.onGetString("realName") //真实姓名
            val idCardImg = json.onGetString("idCardImg") //身份证正面
            val idCardImg2 = json.onGetString("idCardImg2") //身份证反面
            val licenseNo = json.onGetString("licenseNo") //营业执照号
            val licenseImg = json.onGetString("licenseImg") //营业执照
            val contact = json.onGetString("contact") //联系方式
            val industry = json.onGetString("industry") //行业
            val enabled = json.onGetInt("enabled") //是否启用
            val address = json.onGetString("address") //详细地址
            // lat and lon arrive as separate strings; only distance is read as a Float.
            val lat = json.onGetString("lat") //经纬度
            val lon = json.onGetString("lon")
            val totalAssets = json.onGetInt("totalAssets") //总资产
            val province = json.onGetString("province") //省
            val city = json.onGetString("city") //市
            val area = json.onGetString("area") //区
            val town = json.onGetString("town") //乡镇
            val centerFlag = json.onGetString("centerFlag") //是否作为主店
            val topFlag = json.onGetString("topFlag") //是否置顶
            val distance = json.onGetFloat("distance")
            val martType = json.onGetString("martType") //门店主体类型
            // Construction is positional, so the order must mirror ShopData's parameters exactly.
            // Adjacent String fields such as province, city, area and town would accept each
            // other's values.
            shopList.add(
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
        // Called only after every element is parsed, so a partial list is never delivered.
        callBack(shopList)
    }
}
