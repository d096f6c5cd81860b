/*
 * Turns a red-envelope list response into SendRedEnvelopesItemData objects and hands them to
 * callBack. An instance is itself a (JSONObject, String) -> Unit, so it can be passed wherever a
 * response handler of that shape is expected. invoke walks the "data" array in order, builds one
 * item per element, and calls callBack once after the loop with the whole list. The msg argument
 * is not used.
 */
package com.quabemex.ygw.network

import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetJsonArray
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.SendRedEnvelopesItemData
import org.json.JSONObject

/**
 *  作用:红包列表
 */
class RedPackageListCallback(val callBack: (List<SendRedEnvelopesItemData>) -> Unit) :
    (JSONObject, String) -> Unit {
    override fun invoke(json: JSONObject, msg: String) {
        // The result keeps the server's order: element i becomes list entry i. An empty array
        // yields an empty list, and callBack still runs.
        val data = ArrayList<SendRedEnvelopesItemData>()
        val jsonArray = json.onGetJsonArray("data")//数据列表
        for (i in 0 until jsonArray.length()) {
            // This local json shadows the response parameter, so every field below is read from
            // the current element, not from the top-level object. getJSONObject throws if an
            // element is not an object, and then callBack is never reached.
            val json = jsonArray.getJSONObject(i)
            val id = json.onGetInt("id")//红包id
            val redpackNum = json.onGetString("redpackNum")//红包单号
            val redpackType = json.onGetInt("redpackType")//红包类型
            val amount = json.onGetFloat("amount")//红包总额
            val redpackCount = json.onGetInt("redpackCount")//红包个数
            val receiveCount = json.onGetInt("receiveCount")//实际领取的个数
            val receiveAmount = json.onGetFloat("receiveAmount")//实际领取的总额
            val grantType = json.onGetInt("grantType")//发放方式
            val sender = json.onGetString("sender")//发送人
            val title = json.onGetString("title")//红包标题
            val wishes = json.onGetString("wishes")//祝福语
            val distributeDate = json.onGetString("distributeDate")//发放时间
            val expireDate = json.onGetString("expireDate")//过期时间
            val receiverSex = json.onGetInt("receiverSex")//领取人性别
            val status = json.onGetInt("status")//状态
            val startAge = json.onGetInt("startAge")//年龄范围(开始)
            val endAge = json.onGetInt("endAge")//年龄范围(末尾)
            val createTime = json.onGetString("createTime")//创建时间
            val createBy = json.onGetString("createBy")//创建人
            val updateBy = json.onGetString("updateBy")//修改人
            val updateTime = json.onGetString("updateTime")//修改时间
            val delFlag = json.onGetInt("delFlag")//删除状态
            val version = json.onGetInt("version")
            val received = json.onGetInt("received")//是否已经领取
            val martName = json.onGetString("martName")//领取用户名称
            // Arguments are positional and must follow SendRedEnvelopesItemData's parameter order.
            // Many of them share a type (amount and receiveAmount are both Float, and most of the
            // rest are Int or String), so a swap would still compile.
            data.add(
                SendRedEnvelopesItemData(
                    id,
                    redpackNum,
                    redpackType,
                    amount,
                    redpackCount,
                    receiveCount,
                    receiveAmount,
                    grantType,
                    sender,
                    title,
                    wishes,
                    distributeDate,
                    expireDate,
                    receiverSex,
                    status,
                    startAge,
                    endAge,
                    createTime,
                    createBy,
                    updateBy,
                    updateTime,
                    delFlag,
                    version,
                    received,
                    martName
                )
            )
        }
        callBack.invoke(data)
    }
}
