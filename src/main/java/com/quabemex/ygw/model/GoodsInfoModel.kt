/*
 * Fetches one product's data from the server by goodId and passes the parsed results to caller
 * callbacks. Each method sends one request and parses the JSON response inside that request's
 * lambda. Three methods go through NetworkRequest with goodId as a parameter. getGoodsMainInfo
 * instead puts goodId into the path given to requestNetworkBody. Only getGoodsSpecifications keeps
 * its result in the model, in mListSpecifications, so callers read that list once its no-argument
 * callback fires; the other methods hand their values straight to the callback.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetJsonObject
import com.example.xutils.tools.onGetString
import com.example.xutils.view.MyBanner
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.dataclass.GoodsSpecificationsData
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.network.NetworkRequest
import org.xutils.http.HttpMethod

class GoodsInfoModel : BaseModel() {
    var mGoodsSpecificationsData:GoodsSpecificationsData? = null
    var mShopData:ShopData? = null
    var mGoodsId = -1
    var mGoodsShopId = -1
    val mListSpecifications = ArrayList<GoodsSpecificationsData>()

    //获取商品一些基本数据
    fun getGoodsBaseInfo(activity: Activity,goodId:Int,callBack: (ArrayList<MyBanner.BannerData>,goodsShopId:Int,goodsName:String,deliverySource:Int) -> Unit){
        val parameters = hashMapOf<String,Int>(
            "goodId" to goodId
        )
        // All parsing and the callBack call happen inside the lambda given to
        // NetworkRequest.getGoodsBaseInfo.
        NetworkRequest.getGoodsBaseInfo(activity,parameters){ jsonObject, msg ->
            val imgList = ArrayList<MyBanner.BannerData>()
            val dataJson = jsonObject.onGetJsonObject("data")
            val imgJsonArray = dataJson.onGetJsonArray("image")
            // An empty image array gives the range 0..-1, so the loop does not run and the banner
            // list is empty; a length of 3 gives indices 0, 1 and 2.
            for (i in 0..imgJsonArray.length() - 1){
                val j = imgJsonArray.getJSONObject(i)
                // This goodId is read from each image entry and shadows the parameter inside the
                // loop.
                val goodId = j.onGetInt("goodId")
                val url = j.onGetString("picImg")
                // Banner entries get no link or title; only the id and the image URL come from the
                // JSON.
                val link = ""
                val title = ""
                imgList.add(MyBanner.BannerData(goodId,title,url,link))
            }
            val goodJson = dataJson.onGetJsonObject("good")
            // The shop id handed to the caller comes from the good's martId key.
            val goodsShopId = goodJson.onGetInt("martId")
            val goodsName = goodJson.onGetString("goodName")
            // The value passed back as deliverySource is read from the shippingFee key, with 1
            // given to onGetInt as an extra argument for this key only.
            val deliverySource = goodJson.onGetInt("shippingFee",1)
            callBack.invoke(imgList,goodsShopId,goodsName,deliverySource)
        }
    }
    //获取商品属性
    fun getGoodsSpecifications(activity: Activity,goodId: Int,callBack: () -> Unit){
        val parameters = hashMapOf<String,Int>(
            "goodId" to goodId
        )
        NetworkRequest.getGoodsSpecifications(activity,parameters){jsonObject, msg ->
            val data = jsonObject.onGetJsonArray("data")
            // Clearing first makes a repeat call replace the earlier specifications instead of
            // appending to them.
            mListSpecifications.clear()
            for (i in 0..data.length() - 1){
                val j = data.getJSONObject(i)
                // The arguments are positional, so their order must match the
                // GoodsSpecificationsData constructor; moving one key shifts values into the wrong
                // fields.
                mListSpecifications.add(GoodsSpecificationsData(j.onGetInt("id"),j.onGetInt("goodId"),j.onGetString("categorySpecId"),j.onGetString("specValue")
                                        ,j.onGetFloat("retailPrice"),j.onGetFloat("preferentialPrice"),j.onGetInt("stock"),j.onGetString("defaultStatus"),j.onGetString("salesVolume")
                                        ,j.onGetString("status"),j.onGetString("specImage")))
            }
            // This runs only after the loop has refilled mListSpecifications, which is how the
            // result reaches the caller.
            callBack.invoke()
        }
    }
    //获取商品明细
    fun getGoodsDetails(activity: Activity,goodId: Int,callBack: (goodsDetailsHtml:String) -> Unit){
        NetworkRequest.getGoodsDetails(activity,hashMapOf<String,Int>(
            "goodId" to goodId)
        ){jsonObject, msg ->
            val goodsDetails = jsonObject.onGetJsonObject("data")
            // Only the description string of the data object is returned, and the caller receives
            // it as goodsDetailsHtml.
            val description = goodsDetails.onGetString("description")
            callBack.invoke(description)
        }
    }
    //获取商品主要信息
    fun getGoodsMainInfo(activity: Activity,goodId: Int,callBack: (GoodsData) -> Unit){
        // Unlike the other requests, goodId travels in the URL path with an empty parameter map,
        // and the good object is read at the top level of the response rather than under data.
        requestNetworkBody(activity,"good/info/${goodId}", hashMapOf<String, Any>(), HttpMethod.POST, success = {jsonObject, msg ->
            val good = jsonObject.onGetJsonObject("good")
            callBack.invoke(GoodsData(goodsId = good.onGetInt("goodId")
                ,goodsName = good.onGetString("goodName")
                ,goodsNumber = good.onGetInt("goodNumber")
                ,maxPrice = good.onGetFloat("maxPrice")
                ,minPrice = good.onGetFloat("minPrice")
                ,introduce = good.onGetString("introduce")
                ,picImg = good.onGetString("picImg")
                ,showInTop = good.onGetInt("showInTop")
                ,showInNav = good.onGetInt("showInNav")
                ,showInLike = good.onGetInt("showInLike")
                ,showInHot = good.onGetInt("showInHot")
                ,showInShelve = good.onGetInt("showInShelve")
                ,searchKey = good.onGetString("searchKey")
                ,sales = good.onGetString("sales")
                ,units = good.onGetString("units")
                ,shippingFee = good.onGetInt("shippingFee")
                ,activate = good.onGetInt("activate")
                ,pageTitle = good.onGetString("pageTitle")
                ,pageDescription = good.onGetString("pageDescription")
                ,pageKeyword = good.onGetString("pageKeyword")
                ,remarks = good.onGetString("remarks")
                ,createTime = good.onGetString("createTime")
                ,createBy = good.onGetString("createBy")
                ,shelveTime = good.onGetString("shelveTime")
                ,shelveBy = good.onGetString("shelveBy")
                ,updateBy = good.onGetString("updateBy")
                ,updateTime = good.onGetString("updateTime")
                ,martId = good.onGetInt("martId")
                ,delFlag = good.onGetInt("delFlag")
                ,sharePercent = good.onGetString("sharePercent")
                ,stock = good.onGetInt("stock")
                ,channelId = good.onGetInt("channelId")
                ,categoryId = good.onGetInt("categoryId")
                ,parentId = good.onGetInt("parentId")))
        })
    }
}
