/*
 * Saves and deletes spec price rows for a good. Save turns each ShopGoodsSpecChildData into one
 * map of a JSON array, and delete posts the list of ids as the body. Both pass only the server
 * message to callBack.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.quabemex.ygw.dataclass.ShopGoodsSpecChildData
import org.xutils.http.HttpMethod

class ShopGoodsSpecInfoModel:BaseModel() {

    fun onUpdateSpecListData(activity: Activity,goodsId:String,list: List<ShopGoodsSpecChildData>,callBack:(msg:String)->Unit){
        val body=ArrayList<Any>()
        list.forEach {
            // Any? lets null fields pass into the body unchanged.
            val map=HashMap<String,Any?>()
            map["categorySpecId"]=it.idStr
            // toInt throws NumberFormatException on a non-numeric goodsId before any request; an
            // empty list never converts it.
            map["goodId"]=goodsId.toInt()
            map["preferentialPrice"]=it.youHuiPrice //优惠价格
            map["retailPrice"]=it.lingShouPrice   //零售价格
            map["specImage"]=it.img
            map["specValue"]=it.title
            map["status"]=if(it.isUp) "1" else "2" // 上架 1  下架2
            map["stock"]=it.stock

            body.add(map)
        }

        val url="goodspecprice/saveGoodSpecPrice"
        requestNetworkBody(activity,url,body, HttpMethod.POST, success = {
            _, msg->
            callBack(msg)
        }, isJsonBody = true)
    }

    //删除该商品的规格数据
    fun onDeleteSpecListData(activity: Activity,list: List<Int>,callBack: (msg: String) -> Unit){
        val url="goodspecprice/delete"
        // The Int list is the whole body, e.g. [3,7].
        requestNetworkBody(activity,url,list, HttpMethod.POST,  success = {
            _, msg->
            callBack(msg)
        }, isJsonBody = true)
    }

}
