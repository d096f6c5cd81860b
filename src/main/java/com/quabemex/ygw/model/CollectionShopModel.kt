/*
 * Mirrors the collected-goods model for shops. A paged listing is parsed with the shop parser into
 * ShopData, and a cancel request is keyed by admartId. Both go through the inherited
 * requestNetworkBody. Only the listing hands over a finish callback, so a cancel caller gets no
 * finish signal from this code.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetJsonArray
import com.quabemex.ygw.dataclass.ShopData
import com.quabemex.ygw.tools.MyPublicFun
import org.xutils.http.HttpMethod

class CollectionShopModel:BaseModel() {


    /**
     * 获取店铺列表
     */
    fun getCollectionShopList(activity: Activity, page:Int, callBack:(list:List<ShopData>)->Unit, callBackFinish: () -> Unit){
        val mParam = HashMap<String, Any>()
        mParam["page"] = page
        mParam["limit"] = 10
        // The page size is fixed at 10, and the shop array is read straight from data, as in the
        // collected-goods listing.
        requestNetworkBody(activity,"admarthouse/page",mParam,HttpMethod.POST,{json,msg->
            val list = ArrayList<ShopData>()
            val mArryList = json.onGetJsonArray("data")
            list.addAll(MyPublicFun.onJieXiDianPuList(mArryList))
            callBack(list)
        },finish = callBackFinish)
    }

    /**
     * 取消收藏
     */
    fun onCancelCollection(activity: Activity,admartId:Int,callBack: (msg:String) -> Unit) {
        val map = HashMap<String,Any>()
        map["admartId"] = admartId

        // Only the message reaches callBack, and no finish callback is passed.
        requestNetworkBody(activity,"admarthouse/cancel",map,HttpMethod.POST,{ json, msg ->
            callBack(msg)
        })
    }
}
