/*
 * Converts a paged review response into ReviewShopModel.ReviewData rows whose text fields are
 * already formatted for display. It then passes the whole list to callBack once.
 */
package com.quabemex.ygw.network

import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.model.ReviewShopModel
import org.json.JSONObject

class ReviewMoneyListCallback(val callBack: (ArrayList<ReviewShopModel.ReviewData>) -> Unit) :
    (JSONObject, String) -> Unit {
    override fun invoke(json: JSONObject, msg: String) {
        val dataList = ArrayList<ReviewShopModel.ReviewData>()//数据列表
        // getJSONObject and getJSONArray throw JSONException when "page" or its "list" is absent.
        // A response without them ends here, and callBack is not called.
        val jsonDataList = json.getJSONObject("page")//数据
        val jsonArray = jsonDataList.getJSONArray("list")
        for (i in 0 until jsonArray.length()) {
            val json = jsonArray.getJSONObject(i)
            val id = json.onGetInt("id")
            val userId = json.onGetInt("userId")
            val applicant = "申请人:${json.onGetString("createBy")}"
            val transactionId = ""
            // Only transType 1 gets the WeChat label; every other value, for example 2, falls to
            // the Alipay label.
            val tranType =
                if (json.onGetInt("transType") == 1) "转账类型：微信" else "转账类型：支付宝"
            // amount is read as a string and wrapped, so "12.5" becomes "金额:12.5元".
            val amount =
                "金额:${json.onGetString("amount")}元"
            val createTime = json.onGetString("createTime")
            val updateTime = json.onGetString("updateTime")
            val remarks = ""
            val status = json.onGetInt("status")
            val auditStatus = json.onGetInt("auditStatus")
            dataList.add(
                ReviewShopModel.ReviewData(
                    id,
                    userId,
                    transactionId,
                    applicant,
                    tranType,
                    amount,
                    createTime,
                    updateTime,
                    remarks,
                    status,
                    auditStatus
                )
            )
        }

        callBack(dataList)
    }
}
