/*
 * Builds a list of SendRedEnvelopesItemData from the response's "data" array, one item per element
 * in array order. The whole list is delivered to the callback in a single call, after every
 * element is read.
 */
package com.quabemex.ygw.network

import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.SendRedEnvelopesItemData
import org.json.JSONObject

class ShopSendRedPackageListCallback(private val callBack:(allSendRedPackage:List<SendRedEnvelopesItemData>)->Unit):(JSONObject, String) -> Unit{
    override fun invoke(json: JSONObject, msg: String) {
        val allData = ArrayList<SendRedEnvelopesItemData>()
        // If the array has no elements, the loop is skipped and the callback receives an empty
        // list.
        val data = json.onGetJsonArray("data")
        for(i in 0 until data.length()){
            val itemData = data.getJSONObject(i)
            // The arguments are matched to constructor parameters by position, so these reads must
            // stay in the constructor's order. Swapping two reads of the same type, such as
            // "title" and "wishes", would still compile but would put values in the wrong fields.
            val item = SendRedEnvelopesItemData(
                itemData.onGetInt("id"),
                itemData.onGetString("redpackNum"),
                itemData.onGetInt("redpackType"),
                itemData.onGetFloat("amount"),
                itemData.onGetInt("redpackCount"),
                itemData.onGetInt("receiveCount"),
                itemData.onGetFloat("receiveAmount"),
                itemData.onGetInt("grantType"),
                itemData.onGetString("sender"),
                itemData.onGetString("title"),
                itemData.onGetString("wishes"),
                itemData.onGetString("distributeDate"),
                itemData.onGetString("expireDate"),
                itemData.onGetInt("receiverSex"),
                itemData.onGetInt("status"),
                itemData.onGetInt("startAge"),
                itemData.onGetInt("endAge"),
                itemData.onGetString("createTime"),
                itemData.onGetString("createBy"),
                itemData.onGetString("updateBy"),
                itemData.onGetString("updateTime"),
                itemData.onGetInt("delFlag"),
                itemData.onGetInt("version"),
                itemData.onGetInt("received"),
                itemData.onGetString("martName")
            )
            allData.add(item)
        }
        callBack.invoke(allData)
    }
}
