/*
 * Loads the common spec list with no request body and turns each element of the data array into a
 * GoodsSpecData. The list is built in full, then handed to callBack once, only on success. An
 * empty array gives an empty list.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.GoodsSpecData
import org.xutils.http.HttpMethod

class ShopGoodsSpecAddOrUpdateModel :BaseModel(){

    fun getGuiGeList(activity: Activity, callBack:(list:List<GoodsSpecData>)->Unit){
        val url="categorySpec/goodspec/com/list"
        requestNetworkBody(activity,url,null,
            HttpMethod.POST, success = {
                json, msg->
                val list=ArrayList<GoodsSpecData>()

                val data=json.onGetJsonArray("data")
                val length=data.length()
                for(i in 0 until length){
                    val item=data.getJSONObject(i)
                    val id=item.onGetInt("id")
                    val categoryId=item.onGetInt("categoryId")
                    val specName=item.onGetString("specName")
                    // sort and isMobileShow are read as strings, not numbers.
                    val sort=item.onGetString("sort")
                    val isMobileShow=item.onGetString("isMobileShow")
                    // Each spec starts with no values and false as its boolean argument; the
                    // response carries neither.
                    val specValue=ArrayList<String>()
                    val mGoodsSpecData=GoodsSpecData(id,categoryId,specName,sort,isMobileShow,false,specValue)
                    list.add(mGoodsSpecData)
                }

                callBack(list)
            })
    }


}
