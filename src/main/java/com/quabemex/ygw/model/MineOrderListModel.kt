/*
 * Wraps three order endpoints around requestNetworkBody: listing orders for a status, confirming
 * receipt of an order, and fetching a payment number for an order. Each method builds a parameter
 * map, sends a POST, and only passes results to the caller from inside the success lambda. The
 * list call parses nested JSON three levels deep, from orders to their goods to each good's specs,
 * into data classes.
 */
package com.quabemex.ygw.model

import android.app.Activity

import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetJsonObject
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.MineOrderData
import com.quabemex.ygw.dataclass.MineOrderGoodsData
import com.quabemex.ygw.dataclass.MineOrderGoodsSpecData

import org.xutils.http.HttpMethod

class MineOrderListModel : BaseModel() {

    /**
     * callBack receives the parsed list, while callBackFinish is handed to requestNetworkBody
     * after three null arguments rather than being called here.
     */
    fun getOrderList(
        activity: Activity,
        orderStatus: Int,
        callBack: ((List<MineOrderData>) -> Unit),
        callBackFinish: (() -> Unit)
    ) {
        val map = hashMapOf<String, Any?>()
        // The status filter is the only body parameter and is sent as an Int.
        map.put("orderStatus", orderStatus)
        requestNetworkBody(
            activity,
            "order/my/list",
            map,
            HttpMethod.POST,
            { json, msg ->

                val list = arrayListOf<MineOrderData>()
                // Orders are appended in the same order as the array under data.
                val jsonArray = json.onGetJsonArray("data")
                // The range is inclusive, so a length of 3 visits 0, 1 and 2, while an empty array
                // gives 0..-1, which runs no iterations and yields an empty list.
                for (index in 0..jsonArray.length() - 1) {
                    val jsonObject = jsonArray.getJSONObject(index)
                    val orderGoodModelList = jsonObject.onGetJsonArray("orderGoodModelList")
                    // A fresh goods list is created for each order, and a fresh spec list for each
                    // good, so items never carry over between orders.
                    val goodData = arrayListOf<MineOrderGoodsData>()
                    for (goodsIndex in 0..orderGoodModelList.length() - 1) {
                        val goodsDataItem =
                            orderGoodModelList.getJSONObject(goodsIndex)
                        val goodSpec = goodsDataItem.onGetJsonArray("goodSpec")
                        val goodSpecModel = arrayListOf<MineOrderGoodsSpecData>()
                        // Specs are stored as name and value string pairs, in array order.
                        for (specIndex in 0..goodSpec.length() - 1) {
                            val goodSpecItem = goodSpec.getJSONObject(specIndex)
                            val specName = goodSpecItem.onGetString("specName")
                            val specValue = goodSpecItem.onGetString("specValue")

                            goodSpecModel.add(MineOrderGoodsSpecData(specName, specValue))


                        }
                        val goodId = goodsDataItem.onGetInt("goodId")
                        val goodImg = goodsDataItem.onGetString("goodImg")
                        val goodTitle = goodsDataItem.onGetString("goodTitle")
                        val goodCount = goodsDataItem.onGetInt("goodCount")
                        goodData.add(
                            MineOrderGoodsData(
                                goodId,
                                goodImg,
                                goodTitle,
                                goodCount,
                                goodSpecModel
                            )
                        )
                    }

                    // Order-level fields are read after the goods loop; each read is by key, so
                    // the reading order does not affect the result.
                    val orderId = jsonObject.onGetInt("orderId")
                    val userId = jsonObject.onGetInt("userId")
                    // This local orderStatus is a String that shadows the Int parameter, so
                    // MineOrderData gets the status from the response, not from the request.
                    val orderStatus = jsonObject.onGetString("orderStatus")
                    val goodCount = jsonObject.onGetInt("goodCount")
                    val totalAmount = jsonObject.onGetFloat("totalAmount")
                    val orderNo = jsonObject.onGetString("orderNo")
                    val martName = jsonObject.onGetString("martName")
                    val expressNumber = jsonObject.onGetString("expressNumber")
                    list.add(
                        MineOrderData(
                            orderId,
                            userId,
                            orderStatus,
                            goodCount,
                            totalAmount,
                            orderNo,
                            martName,
                            expressNumber,
                            goodData
                        )
                    )
                }
                // callBack runs once, with the complete list, after every order has been parsed.
                callBack(list)
            }, null, null, null, callBackFinish,
            )
    }

    /**
     * The body map is empty and the order number goes into the path, so "A1" targets
     * order/A1/recieved; callBack takes no arguments and ignores the response.
     */
    fun onQueRenShouHuo(activity: Activity, orderNumber: String, callBack: (() -> Unit)) {
        val map = hashMapOf<String, Any?>()
        requestNetworkBody(
            activity,
            "order/" + orderNumber + "/recieved",
            map,
            HttpMethod.POST,
            { json, msg ->
                callBack()
            },
        )
    }

    /**
     * With orderId 42 the path becomes order/payOrder/42/fetch, and the body map is empty.
     */
    fun getOrderPayNumber(
        activity: Activity,
        orderId: Int,
        callBack: ((String) -> Unit)
    ) {
        val map = hashMapOf<String, Any?>()
        requestNetworkBody(
            activity,
            "order/payOrder/" + orderId + "/fetch",
            map,
            HttpMethod.POST,
            { json, msg ->
                val outOrderNo =json.onGetJsonObject("data")
                    .onGetString("outOrderNo")
                // The caller gets outOrderNo as read from the object under data.
                callBack(outOrderNo)
            },
        )
    }
}
