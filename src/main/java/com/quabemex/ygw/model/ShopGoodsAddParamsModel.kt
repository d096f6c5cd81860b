/*
 * Loads, saves and deletes the parameter rows of a goods item through the inherited
 * requestNetworkBody. Loading posts the item id as a form map. It turns the response's data array
 * into GoodsAddOrUpdateParamData objects for the caller. Saving and deleting post the list itself
 * as a JSON body. Saving shows the server message in a MyTitleDialog, while deleting signals
 * completion through a callback carrying no data.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.GoodsAddOrUpdateParamData
import org.xutils.http.HttpMethod

class ShopGoodsAddParamsModel: BaseModel() {

    //获取商品参数
    fun getGoodsParamsList(activity: Activity, goodsId: String, callBack: (List<GoodsAddOrUpdateParamData>)->Unit){
        val map = HashMap<String, String>()
        map["goodId"] = goodsId

        // callBack gets the rows in the order of the data array. An empty array gives an empty
        // list.
        requestNetworkBody(
            activity = activity,
            type = "goodparameter/model",
            body = map,
            httpMethod = HttpMethod.POST,
            success = { result, msg ->
                val adapterList = ArrayList<GoodsAddOrUpdateParamData>()
                val jsonArray   = result.onGetJsonArray("data")
                for (index in 0 until jsonArray.length()){
                    // Each element must be a JSON object, or getJSONObject throws. Every field,
                    // status and sort included, is read as a string through onGetString.
                    val jsonObject = jsonArray.getJSONObject(index)
                    adapterList.add(
                        GoodsAddOrUpdateParamData(
                            goodId = jsonObject.onGetString("goodId"),
                            goodParameterId = jsonObject.onGetString("goodParameterId"),
                            name = jsonObject.onGetString("name"),
                            value = jsonObject.onGetString("value"),
                            status = jsonObject.onGetString("status"),
                            sort = jsonObject.onGetString("sort")
                        )
                    )
                }
                callBack(adapterList)
            }
        )
    }
    //添加商品参数
    fun onAddGoodsParams(activity: Activity, list: List<GoodsAddOrUpdateParamData>){
        // isJsonBody = true sends the whole list as a JSON body rather than a form map. There is
        // no callback, so the dialog showing msg is the only feedback on success.
        requestNetworkBody(
            activity = activity,
            type = "goodparameter/insertOrUpdateAllBatch",
            body = list,
            httpMethod = HttpMethod.POST,
            success = { result, msg ->
                MyTitleDialog.onShow(context = activity, strContent = msg)
            },
            isJsonBody = true
        )
    }

    //删除商品参数
    fun onDeleteGoodsParams(activity: Activity, list: List<String>, callBack: ()->Unit){
        // The id strings go as a JSON array body. callBack carries no data, so the caller must
        // update its own rows after the delete succeeds.
        requestNetworkBody(
            activity = activity,
            type = "goodparameter/delete",
            body = list,
            httpMethod = HttpMethod.POST,
            success = { result, msg ->
                callBack()
            },
            isJsonBody = true
        )
    }
}
