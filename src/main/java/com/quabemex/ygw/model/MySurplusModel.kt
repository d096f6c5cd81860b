/*
 * Fetches one page of account records, ten per page with the newest create_time first, and turns
 * them into SurplusDetailedData objects. The type argument picks the filter sent with the page
 * request. requestNetworkBody posts the map to useraccountrecord/page. Its success lambda builds
 * the list and hands it to callBack, and callBackFinish is passed through as the last argument.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.SurplusDetailedData
import org.xutils.http.HttpMethod

class MySurplusModel : BaseModel() {
    fun getSurplusDetailedList(activity: Activity, page: Int, type: String, callBack: (List<SurplusDetailedData>) -> Unit, callBackFinish: () -> Unit) {
        val map = HashMap<String, Any>()
        map["page"] = page
        map["limit"] = 10
        map["sidx"] = "create_time"
        map["order"] = "desc"
        // Only one filter is ever set. For example, type "3" sends tradeMark "4" and no tradeWay,
        // while type "1" sends tradeWay "1".
        if (type == "3") {
            map["tradeMark"] = "4"
        } else {
            map["tradeWay"] = type
        }
        requestNetworkBody(activity, "useraccountrecord/page", map, HttpMethod.POST,
            { jsonObj, _ ->
                val list = arrayListOf<SurplusDetailedData>()
                jsonObj.onGetJsonArray("data").let {
                    // Walks every element of the data array. An empty array gives an empty list,
                    // and callBack is still called with it.
                    for (index in 0 until it.length()) {
                        val jsonObject = it.getJSONObject(index)
                        // The safe call skips a null element, so that index adds nothing to the
                        // list.
                        jsonObject?.apply {
                            val id = this.onGetInt("id")
                            val title = this.onGetString("title")
                            val accountNo = this.onGetString("accountNo")
                            val totalAmount = this.onGetFloat("totalAmount")
                            val userId = this.onGetInt("userId")
                            val accountId = this.onGetInt("accountId")
                            val tradeType = this.onGetInt("tradeType")
                            val tradeWay = this.onGetInt("tradeWay")
                            val tradeMark = this.onGetInt("tradeMark")
                            val remarks = this.onGetString("remarks")
                            val status = this.onGetInt("status")
                            val createTime = this.onGetString("createTime")
                            val createBy = this.onGetString("createBy")
                            val updateBy = this.onGetString("updateBy")
                            val updateTime = this.onGetString("updateTime")
                            val delFlag = this.onGetInt("delFlag")
                            val version = this.onGetInt("version")

                            // Values are passed by position, so their order must follow the
                            // SurplusDetailedData constructor's parameter order.
                            list.add(SurplusDetailedData(id, title, accountNo, totalAmount, userId, accountId, tradeType, tradeWay, tradeMark, remarks, status, createTime, createBy, updateBy, updateTime, delFlag, version))
                        }
                    }
                }
                callBack(list)
            }, null, null, null, callBackFinish)
    }
}
