/*
 * Loads one page of message-center entries for a message type from ytg-pay/message/center/getList
 * and converts each list item into MessageData. The request is limited to the logged-in user when
 * one is known. The parsed list goes to callBack, while callBackFinish is handed to
 * requestNetworkBody as its finish hook.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetJsonObject
import com.example.xutils.tools.onGetLong
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.dataclass.MessageData
import org.xutils.http.HttpMethod

class MessageModel:BaseModel() {
    fun getMessageList(activity: Activity,page:Int,messageType:Int,callBack:(messageList:MutableList<MessageData>)->Unit,callBackFinish:()->Unit){
        val dataMap=HashMap<String,Any>()
        // The page argument is sent unchanged as start, and count is fixed at 10 per request.
        dataMap["start"]=page
        dataMap["count"]=10
        dataMap["messageType"]=messageType
        val loginUserData=MyApplication.instance.mPublicData.mLoginUserData
        // With no logged-in user, targetId is left out of the map entirely rather than sent as
        // null.
        if (loginUserData!=null){
            dataMap["targetId"]=loginUserData.userId
        }
        requestNetworkBody(activity,"ytg-pay/message/center/getList",dataMap,HttpMethod.POST, success = { jsonObj, _ ->
            val messageList= mutableListOf<MessageData>()
            val messageArray=jsonObj.onGetJsonObject("data").onGetJsonArray("list")
            (0 until messageArray.length()).forEach {
                // Fields are read one by one in MessageData's constructor order. messageTime and
                // importTime are read as Long, while the update and delete times stay strings. The
                // messageType read here shadows the method parameter and comes from each item.
                val messageObj=messageArray.getJSONObject(it)
                val id=messageObj.onGetInt("id")
                val messageTitle=messageObj.onGetString("messageTitle")
                val messageType=messageObj.onGetInt("messageType")
                val messageContent=messageObj.onGetString("messageContent")
                val messageTime=messageObj.onGetLong("messageTime")
                val targetId=messageObj.onGetInt("targetId")
                val importTime=messageObj.onGetLong("importTime")
                val importUser=messageObj.onGetString("importUser")
                val updateTime=messageObj.onGetString("updateTime")
                val updateUser=messageObj.onGetString("updateUser")
                val deleteTime=messageObj.onGetString("deleteTime")
                val deleteUser=messageObj.onGetString("deleteUser")
                val isDelete=messageObj.onGetInt("isDelete")
                val extraInfo=messageObj.onGetString("extraInfo")
                val description=messageObj.onGetString("description")
                val messageData=MessageData(id,messageTitle,messageType,messageContent,messageTime,targetId,importTime,importUser,updateTime,updateUser,deleteTime,deleteUser,isDelete,extraInfo,description)
                messageList.add(messageData)
            }
            callBack(messageList)
        }, finish = callBackFinish)
    }
}
