/*
 * Handles the user's collected goods through the inherited requestNetworkBody. One call parses the
 * data array of a paged listing into GoodsData, and the other cancels a collection and returns
 * only the server message. Only the listing forwards a finish callback.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetJsonArray
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.tools.MyPublicFun
import org.xutils.http.HttpMethod

class CollectionGoodsModel:BaseModel() {


    /**
     * 收藏商品列表
     */
    fun getCollectionGoodsList(activity: Activity,page:Int,callBack:(list:List<GoodsData>)->Unit,callBackFinish: () -> Unit){
        val mParam = HashMap<String, Any>()
        mParam["page"] = page
        mParam["limit"] = 10
        // Unlike the category listing, the goods array here is read directly from data, not from
        // data.list.
        requestNetworkBody(activity,"goodhouse/page",mParam,HttpMethod.POST,{json,msg->
            val list = ArrayList<GoodsData>()
            val mArryList = json.onGetJsonArray("data")
            list.addAll(MyPublicFun.onJieXiShangPinList(mArryList))
            callBack(list)
        },finish = callBackFinish)
    }

    /**
     * 取消收藏
     */
    fun onCancelCollection(activity: Activity,goodId:Int,callBack: (msg:String) -> Unit) {
        val map = HashMap<String,Any>()
        map["goodId"] = goodId

        // The parsed json is ignored, and the caller gets only msg.
        requestNetworkBody(activity,"goodhouse/cancel",map,HttpMethod.POST,{ json, msg ->
            callBack(msg)
        })
    }
}
