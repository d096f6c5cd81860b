package com.quabemex.ygw.model

import android.app.Activity

import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.BankCardData

import org.xutils.http.HttpMethod

class BankCardModel: BaseModel(){
    /**
     * callBackFinish is handed to requestNetworkBody with the success handler.
     */
    fun getBankCard(activity:Activity, callBack:(list:List<BankCardData>)->Unit,callBackFinish:()->Unit){
        requestNetworkBody(activity,"user/account",
            HashMap<String,Any>(),
            HttpMethod.POST,
            { json, _ ->
                val jsonObject=json.getJSONObject("data")
                // "data" is read as a single object. Missing keys fall back to whatever the onGet
                // helpers return.
                var mBankCardData=BankCardData(
                    onGetInt(jsonObject,"id"),
                    onGetString(jsonObject,"accountNo"),
                    onGetFloat(jsonObject,"totalAmount"),
                    onGetInt(jsonObject,"userId"),
                    onGetString(jsonObject,"bankUserName"),
                    onGetString(jsonObject,"bankShortName"),
                    onGetString(jsonObject,"bankAccount"),
                    onGetString(jsonObject,"bankName"),
                    onGetString(jsonObject,"bankAddress"),
                    onGetString(jsonObject,"payPassword"),
                    onGetInt(jsonObject,"status"),
                    onGetString(jsonObject,"createTime"),
                    onGetString(jsonObject,"createBy"),
                    onGetString(jsonObject,"updateBy"),
                    onGetString(jsonObject,"updateTime"),
                    onGetInt(jsonObject,"delFlag"),
                    onGetInt(jsonObject,"version")
                )
                // The list passed to callBack always holds exactly one card.
                callBack(arrayListOf(mBankCardData))
            }, null, null, null, callBackFinish)
    }
    /**
     * kaiHuHang is sent as both bankShortName and bankName, and kaHao as bankAccount.
     */
    fun onSaveBankCard(activity:Activity, xingMing:String, kaHao:String, kaiHuHang:String, diZhi:String, callBack:(msg: String?)->Unit){
        var map=HashMap<String,String>()
        map["bankUserName"]=xingMing
        map["bankShortName"]=kaiHuHang
        map["bankAccount"]=kaHao
        map["bankName"]=kaiHuHang
        map["bankAddress"]=diZhi

        // Only the server message is passed on; the response JSON is not read.
        requestNetworkBody(activity,"user/bank/bind",
            map,
            HttpMethod.POST,
            {_,msg->
                callBack(msg)
            })
    }
}
