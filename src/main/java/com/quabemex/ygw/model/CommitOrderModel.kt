/*
 * Submits an order built from an address, a spec string, a total and a mart id. The string found
 * under data in the reply is passed back. The class also keeps the three payment rows, whose array
 * position is the pay type index.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetString
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.PayData
import org.xutils.http.HttpMethod

class CommitOrderModel:BaseModel() {
    /**
     * The row index is CommitOrderActivity.mPayType: 0 balance, 1 WeChat, 2 Alipay.
     */
    val mAryPay = arrayOf<PayData>(PayData(R.mipmap.pay_ye,"余额支付","",false),PayData(R.mipmap.pay_wx,"微信支付","",false),PayData(R.mipmap.pay_zfb,"支付宝支付","",false))


    /**
     * 提交订单
     */
    fun onCommitOrder(activity: Activity,addressId:Int,goodSpecStrNumber:String,totalAmount:Float,martId:Int,callBack:(no:String)->Unit){
        val map = HashMap<String, Any>()
        map["addressId"] = addressId
        map["goodSpecStrNumber"] = goodSpecStrNumber
        // totalAmount goes out as a Float, while freight is always the string "0" whatever the
        // arguments.
        map["totalAmount"] = totalAmount
        map["freight"] = "0"
        map["martId"] = martId

        requestNetworkBody(activity,"order/submit",map,HttpMethod.POST,{ json, msg ->
            val no = json.onGetString("data")
            callBack(no)
        })

    }
}
