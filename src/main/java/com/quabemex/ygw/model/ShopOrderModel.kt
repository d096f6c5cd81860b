/*
 * Wraps two order requests made through BaseModel.requestNetworkBody. getOrderList posts a status
 * and paging values, then parses the reply's data array at three nested levels (orders, their
 * goods, each good's spec pairs) into MineOrderData. It hands the whole list to callBack and
 * passes callBackFinish on as finish. onFaHuo posts express details for one order and calls back
 * on success only.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.MineOrderData
import com.quabemex.ygw.dataclass.MineOrderGoodsData
import com.quabemex.ygw.dataclass.MineOrderGoodsSpecData
import org.xutils.http.HttpMethod

class ShopOrderModel : BaseModel() {

    /**
     * Callers drive paging themselves by passing page; nothing here tracks the next page.
     */
    fun getOrderList(
        activity: Activity, orderStatus: Int, page: Int, callBack: (List<MineOrderData>) -> Unit,
        callBackFinish: () -> Unit
    ) {
        val map = hashMapOf<String, Any>()
        map["orderStatus"] = orderStatus
        map["page"] = page
        // Page size is fixed at 10, and page is sent as the caller gives it.
        map["limit"] = 10
        requestNetworkBody(
            activity, "order/my/admart/list", map, HttpMethod.POST,
            success = { body, _ ->
                val orderList = mutableListOf<MineOrderData>()
                val data = body.onGetJsonArray("data")
                for (index in 0 until data.length()) {
                    // The goods of this order are collected first so the finished list can go into
                    // the order's MineOrderData.
                    val jsonObject = data.getJSONObject(index)
                    val goodsList = arrayListOf<MineOrderGoodsData>()
                    val orderGoodModelList = jsonObject.onGetJsonArray("orderGoodModelList")
                    for (goodsIndex in 0 until orderGoodModelList.length()) {
                        val goodsDataItem = orderGoodModelList.getJSONObject(goodsIndex)
                        // Spec pairs are gathered per good, in the reply's order, before the good
                        // itself is built.
                        val goodSpecList = arrayListOf<MineOrderGoodsSpecData>()
                        val goodSpec = goodsDataItem.onGetJsonArray("goodSpec")
                        for (specIndex in 0 until goodSpec.length()) {
                            val goodSpecItem = goodSpec.getJSONObject(specIndex)
                            val specName = goodSpecItem.onGetString("specName")
                            val specValue = goodSpecItem.onGetString("specValue")
                            goodSpecList.add(MineOrderGoodsSpecData(specName, specValue))
                        }
                        val goodId = goodsDataItem.onGetInt("goodId")
                        val goodImg = goodsDataItem.onGetString("goodImg")
                        val goodTitle = goodsDataItem.onGetString("goodTitle")
                        val goodCount = goodsDataItem.onGetInt("goodCount")
                        goodsList.add(
                            MineOrderGoodsData(
                                goodId,
                                goodImg,
                                goodTitle,
                                goodCount,
                                goodSpecList
                            )
                        )
                    }

                    val orderId = jsonObject.onGetInt("orderId")
                    val userId = jsonObject.onGetInt("userId")
                    // The reply's orderStatus is read as a string, while the request sends it as
                    // an Int.
                    val orderStatusStr = jsonObject.onGetString("orderStatus")
                    val goodCount = jsonObject.onGetInt("goodCount")
                    // The total amount is read as a Float.
                    val totalAmount = jsonObject.onGetFloat("totalAmount")
                    val orderNo = jsonObject.onGetString("orderNo")
                    val martName = jsonObject.onGetString("martName")
                    val expressNumber = jsonObject.onGetString("expressNumber")
                    orderList.add(
                        MineOrderData(
                            orderId, userId, orderStatusStr, goodCount, totalAmount, orderNo,
                            martName, expressNumber, goodsList
                        )
                    )
                }
                callBack(orderList)
            },
            finish = callBackFinish
        )
    }

    /**
     * orderNo goes into the URL path; the three express strings go in the body under the keys
     * below.
     */
    fun onFaHuo(
        activity: Activity,
        orderNo: String,
        kuaiDiNumber: String,
        kuaiDiTitle: String,
        kuaiDiCode: String,
        callBack: () -> Unit
    ) {
        val map = hashMapOf<String, Any>()
        map["expressNumber"] = kuaiDiNumber
        map["companyName"] = kuaiDiTitle
        map["companyNo"] = kuaiDiCode
        // expressType is always sent as 1 here.
        map["expressType"] = 1
        // No finish callback is given, so callBack runs only on success.
        requestNetworkBody(
            activity, "order/$orderNo/sent",
            body = map,
            httpMethod = HttpMethod.POST,
            success = { _, _ ->
                callBack()
            }
        )
    }

}
