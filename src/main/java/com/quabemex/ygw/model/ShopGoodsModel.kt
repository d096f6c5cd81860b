/*
 * Wraps the seller's goods endpoints: a paged list for one mart, unshelving a good and deleting a
 * good. Each method builds its body, posts it through requestNetworkBody and reports results
 * through lambdas. The list call parses data.list with MyPublicFun.onJieXiShangPinList before
 * calling back. Unshelve puts the id in the URL, while delete sends it inside a JSON array.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetJsonObject
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.tools.MyPublicFun
import org.xutils.http.HttpMethod

class ShopGoodsModel:BaseModel() {

    //获取商品信息
    fun getShopGoodsList(activity: Activity,page:Int,martId:Int,showInShelve:Int, callBack:(goods:List<GoodsData>)->Unit, callBackFinish: () -> Unit){
        val url="goodPublish/page"
        val body=HashMap<String,Any>()
        body["page"]=page
        // Page size is fixed; callers choose only the page number.
        body["limit"]=10
        body["martId"]=martId
        body["showInShelve"]=showInShelve//商品状态 0:待审核 1:自动上架
        // callBack runs only on success with the parsed page; callBackFinish runs through
        // finish so callers can stop refresh or load-more indicators.
        requestNetworkBody(activity,url,body,
            HttpMethod.POST, success = {
                json, msg->
                val data=json.onGetJsonObject("data")
                val list_shop_goods=data.onGetJsonArray("list")
                val mList_shop_goods=MyPublicFun.onJieXiShangPinList(list_shop_goods)
                callBack(mList_shop_goods)
            }, finish = {
                callBackFinish()
            })
    }

    //下架商品
    fun onShopGoodsDown(activity: Activity,goods_id:Int,callBack:(msg:String)->Unit){
        // The id travels in the path, so the body stays an empty map.
        val url="goodPublish/unShelve/$goods_id"
        val body=HashMap<String,Any>()
        requestNetworkBody(activity,url,body, HttpMethod.POST,  success = {
            _, msg->
            callBack(msg)
        })
    }

    //删除商品信息
    fun onShopGoodsDelete(activity: Activity,goods_id:Int,callBack:(msg:String)->Unit){
        val url="goodPublish/delete"
        // The body is a bare array of ids, e.g. [42], not a keyed map, with one id per call.
        val body=ArrayList<Int>()
        body.add(goods_id)
        requestNetworkBody(activity,url,body, HttpMethod.POST,  success = {
            _, msg->
            callBack(msg)
        }, isJsonBody = true)
    }
}
