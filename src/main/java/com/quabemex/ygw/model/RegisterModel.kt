/*
 * Sends phone binding and registration requests through the inherited requestNetworkBody. Each
 * method first builds a map of string form fields. On success it saves the returned token through
 * CacheShared, then passes the server message to callBack. In the shown code callBack is called
 * only from the success lambda.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.data.CacheShared
import org.xutils.http.HttpMethod

class RegisterModel: BaseModel() {

    fun onBindingPhone(
        activity: Activity,
        phone: String,
        code: String,
        thirdKey: String,
        unionId: String,
        callBack: (String)->Unit){

        val map = HashMap<String, String>()
        map["phone"]        = phone
        map["code"]         = code
        // The code is sent with verifyType "login" here, while onRegister sends "register" for its
        // code.
        map["verifyType"]   = "login"
        // thirdKey goes under wx when unionId is non-blank and under zfb otherwise, so only one of
        // the two carries it. For example, unionId "" sends wx as "" and zfb as thirdKey.
        map["wx"]           = if (unionId.isNotBlank()) thirdKey else ""
        map["unionid"]      = unionId
        map["zfb"]          = if (unionId.isBlank()) thirdKey else ""

        requestNetworkBody(
            activity = activity,
            type = "login/bindPhone",
            body = map,
            httpMethod = HttpMethod.POST,
            success = { result, msg ->
                CacheShared.saveTokenToSharedCache(result.onGetString("token"))
                callBack(msg)
            }
        )
    }

    fun onRegister(
        activity: Activity,
        phone: String,
        yaoQingMa: String,
        code: String,
        password: String,
        callBack: (String)->Unit){

        val map = HashMap<String, String>()
        map["phone"]            = phone
        map["recommendNumber"]  = yaoQingMa
        map["password"]         = password
        map["verifyType"]       = "register"
        map["code"]             = code

        // A missing token reaches the cache as whatever onGetString returns for that key. The
        // current token, if any, goes with the registration request in its URL.
        requestNetworkBody(
            activity = activity,
            type = "register",
            body = map,
            httpMethod = HttpMethod.POST,
            success = { result, msg ->
                CacheShared.saveTokenToSharedCache(result.onGetString("token"))

                callBack(msg)
            }
        )
    }
}
