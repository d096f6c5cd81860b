/*
 * Queries the tracking history for an express number through the kuaidi100/queryTrack endpoint and
 * turns the response into a list of LogisticsData entries. That list goes to the caller together
 * with the number and state the server reports.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetJsonObject
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.LogisticsData
import org.xutils.http.HttpMethod

class LogisticsModel:BaseModel() {
    /**
     * Despite its parameter name, the first callback argument is the nu value from the response,
     * not the server message. The status argument is the integer state field.
     */
    fun getLogisticsList(activity: Activity,expressNumber:String, callBack:(message:String,status:Int,logisticsList:MutableList<LogisticsData>)->Unit){
        val dataMap=HashMap<String, Any>()
        dataMap["orderId"]=expressNumber
        // The track entries sit in a data array nested inside the response's data object. Each
        // entry is copied field by field, and its context field becomes the content value.
        requestNetworkBody(activity,"kuaidi100/queryTrack",dataMap,HttpMethod.POST, success = { json, message ->
            val jsonData=json.onGetJsonObject("data")
            val logisticsList= mutableListOf<LogisticsData>()
            val logisticsArray=jsonData.onGetJsonArray("data")
            (0 until logisticsArray.length()).forEach {
                val logisticsItem=logisticsArray.getJSONObject(it)
                val time=logisticsItem.onGetString("time")
                val content=logisticsItem.onGetString("context")
                val ftime=logisticsItem.onGetString("ftime")
                val areaCode=logisticsItem.onGetString("areaCode")
                val areaName=logisticsItem.onGetString("areaName")
                val status=logisticsItem.onGetString("status")
                logisticsList.add(LogisticsData(time,content,ftime,areaCode,areaName,status))
            }
            val expressNumber =jsonData.onGetString("nu")
            val status=jsonData.onGetInt("state")
            callBack.invoke(expressNumber,status,logisticsList)
        })
    }
}
