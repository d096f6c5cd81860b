/*
 * Requests one page of goods for a category through the inherited requestNetworkBody and passes
 * the parsed goods to callBack. callBackFinish is handed to the request as its finish argument
 * rather than called here.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetJsonObject
import com.quabemex.ygw.dataclass.GoodsData
import com.quabemex.ygw.tools.MyPublicFun
import org.xutils.http.HttpMethod

class ClassificationGoodsListModel:BaseModel() {

    /**
     * 获取商品列表
     */
    fun getGoodsList(activity: Activity,page:Int,categoryId:Int,callBack:(list:List<GoodsData>)->Unit,callBackFinish: () -> Unit){
        // The page size is fixed at 10, so callers page through results by raising page. The goods
        // array is read from data.list.
        val map = HashMap<String,Any>()
        map["limit"] = 10
        map["page"] = page
        map["categoryId"] = categoryId
        requestNetworkBody(activity,"good/page",map,HttpMethod.POST,{ json, msg ->
            val data = MyPublicFun.onJieXiShangPinList(json.onGetJsonObject("data").onGetJsonArray("list"))
            callBack(data)
        },finish = callBackFinish)
    }

}
