/*
 * Reads and binds the user's bank card over POST requests through requestNetworkBody, handing
 * results to caller callbacks.
 */
package com.quabemex.ygw.model

import android.app.Activity

import com.example.xutils.tools.onGetFloat
import com.example.xutils.tools.onGetInt
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.dataclass.BankCardData

import org.xutils.http.HttpMethod

class BankCardModel: BaseModel(){
    /**
     * Posts an empty body to user/account and builds a single BankCardData from the response's
     * data object, so callBack receives a one-element list; callBackFinish is passed through to
     * requestNetworkBody.
     */
    fun getBankCard(activity:Activity, callBack:(list:List<BankCardData>)->Unit,callBackFinish:()->Unit){
        requestNetworkBody(activity,"user/account",
            HashMap<String,Any>(),
            HttpMethod.POST,
            { json, _ ->
                val jsonObject=json.getJSONObject("data")
                // Constructor arguments are positional, so this field order must match
                // BankCardData's parameter order.
                var mBankCardData=BankCardData(
                    jsonObject.onGetInt("id"),
                    jsonObject.onGetString("accountNo"),
                    jsonObject.onGetFloat("totalAmount"),
                    jsonObject.onGetInt("userId"),
                    jsonObject.onGetString("bankUserName"),
                    jsonObject.onGetString("bankShortName"),
                    jsonObject.onGetString("bankAccount"),
                    jsonObject.onGetString("bankName"),
                    jsonObject.onGetString("bankAddress"),
                    jsonObject.onGetString("payPassword"),
                    jsonObject.onGetInt("status"),
                    jsonObject.onGetString("createTime"),
                    jsonObject.onGetString("createBy"),
                    jsonObject.onGetString("updateBy"),
                    jsonObject.onGetString("updateTime"),
                    jsonObject.onGetInt("delFlag"),
                    jsonObject.onGetInt("version")
                )
                callBack(arrayListOf(mBankCardData))
            }, null, null, null, callBackFinish)
    }
    /**
     * Binds a card from the entered name, number, bank and address; the response JSON is ignored
     * and only the message reaches callBack.
     */
    fun onSaveBankCard(activity:Activity, xingMing:String, kaHao:String, kaiHuHang:String, diZhi:String, callBack:(msg: String)->Unit){
        var map=HashMap<String,String>()
        map["bankUserName"]=xingMing
        // kaiHuHang fills both bankShortName and bankName.
        map["bankShortName"]=kaiHuHang
        map["bankAccount"]=kaHao
        map["bankName"]=kaiHuHang
        map["bankAddress"]=diZhi

        requestNetworkBody(activity,"user/bank/bind",
            map,
            HttpMethod.POST,
            {_,msg->
                callBack(msg)
            })
    }
}
