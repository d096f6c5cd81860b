/*
 * Exchanges a WeChat authorization code for identifiers: it builds the token URL from the code,
 * requests it, parses the body as JSON and passes the unionid and openid, in that order, to the
 * callback, which runs only on the success path.
 */
package com.quabemex.ygw.model

import com.example.wx.MyWeiXin
import com.example.xutils.network.MyNetwork
import com.example.xutils.tools.MyJsonObject
import com.example.xutils.tools.MyLog
import com.example.xutils.tools.onGetString

class WxEntryModel : BaseModel() {
    fun getTokenAndOpenId(code: String, callBack: (unionid: String, openId: String) -> Unit) {
        val url = MyWeiXin.onGetTokenUrl(code)

        MyNetwork.onRequestForBody(
            successFun = { data ->
                MyLog.i("获取微信token openId")

                val openIdObject = MyJsonObject.onInit(data)
                callBack.invoke(
                    openIdObject.onGetString("unionid"),
                    openIdObject.onGetString("openid")
                )
            },
            uri = url
        )
    }
}
