/*
 * Turns the "data" array of a server JSON reply into display rows for an order list and hands the
 * finished list to the callback given at construction. The status given at construction picks one
 * branch for every entry: 0 shows the queue position, 1 shows the amount already returned and a
 * computed rebate figure, and 2 or 4 marks the order as fully returned. Any other status adds no
 * rows, so the callback gets an empty list. Instances are used as (JSONObject, String) functions,
 * and the message string is not read.
 */
package com.quabemex.ygw.network

import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.GongPaiAdpListData
import com.quabemex.ygw.tools.onFormat
import org.json.JSONObject

/**返回订单列表
 * status:0排位
 * status:1已回馈金额
 * status:2、4已全额回馈
 * **/
class FeedBackListCallback(private val callBack: (MutableList<GongPaiAdpListData>)->Unit,private val status: Int):(JSONObject, String) -> Unit {
    override fun invoke(json: JSONObject, msg: String) {
        val array = mutableListOf<GongPaiAdpListData>()
        val data = json.onGetJsonArray("data")
        for(i in 0 until data.length()){
            val temp = data.getJSONObject(i)
            // The status is fixed for the instance, so all entries of one reply go through the
            // same branch.
            when (status) {
                0 -> {
                    array.add(
                        GongPaiAdpListData(
                            "订单 ${temp.onGetInt("orderId")}",
                            temp.onGetString("martName"),
                            temp.onGetString("orderDate"),
                            "<small><small>¥</small></small><b>" +
                                    "${temp.onGetFloat("orderAmount")}" +
                                    "</b>",
                            "当前排位：${temp.onGetInt("sort")}位",
                            ""
                        )
                    )
                }
                1 -> {
                    // The repay count is capped at 5, so 7 is treated as 5; a negative count is
                    // left as it is.
                    var repayCount = temp.onGetInt("repayCount")
                    if(repayCount > 5){
                        repayCount = 5
                    }
                    val orderAmount = temp.onGetFloat("orderAmount")
                    // The count is multiplied by a Double literal, and 8 is added only when the
                    // product is positive. Count 3 gives about 55.2 plus 8, about 63.2; count 0
                    // stays 0; a capped 5 gives about 100.
                    var stackRebate = repayCount * 18.4
                    if(stackRebate > 0){
                        stackRebate += 8
                    }
                    // Eight percent of the order amount is added only when stackAmount is
                    // positive. For stackAmount 10 and orderAmount 100 this gives 18; for
                    // stackAmount 0 it stays 0.
                    var backStackAmount = temp.onGetFloat("stackAmount")
                    if(backStackAmount > 0){
                        backStackAmount += orderAmount * 0.08f
                    }
                    // The fourth field puts the order amount and the returned amount into HTML
                    // markup. The fifth field is empty, and the sixth field holds the rebate
                    // formatted with onFormat(1, false).
                    array.add(
                        GongPaiAdpListData(
                            "订单 ${temp.onGetInt("orderId")}",
                            temp.onGetString("martName"),
                            temp.onGetString("orderDate"),
                            "<small><small>¥</small></small>" +
                                    "${temp.onGetFloat("orderAmount")}" +
                                    "\t <small><small>已回馈¥</small></small><b>" +
                                    backStackAmount.onFormat(
                                        2,
                                        false) +
                                    "</b>",
                            "",
                            stackRebate.onFormat(
                                1,
                                false
                            )
                        )
                    )
                }
                // This branch reads createTime instead of orderDate and puts outTime in the last
                // field.
                2,4 -> {
                    array.add(
                        GongPaiAdpListData(
                            "订单 ${temp.onGetInt("orderId")}",
                            temp.onGetString("martName"),
                            temp.onGetString("createTime"),
                            "<small><small>¥</small></small><b>" +
                               "${temp.onGetFloat("orderAmount")}" +
                                    "</b>",
                            "已全额回馈",
                            temp.onGetString("outTime")
                        )
                    )
                }
            }
        }
        // The callback runs once, after all entries, and still runs when the array is empty.
        callBack.invoke(array)
    }
}
