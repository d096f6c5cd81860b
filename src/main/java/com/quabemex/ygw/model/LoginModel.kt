/*
 * Sends phone-plus-code, phone-plus-password and third-party login requests through
 * NetworkRequest, and in each callback writes the returned token into CacheShared before invoking
 * the caller's callback. The two phone logins also save the phone number. getLoginUserInfo is a
 * separate step: it fetches the user profile, stores it in CacheShared and in the application's
 * shared public data, then closes the activity with RESULT_OK.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.onGetJsonObject
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.data.JsonAnalysis
import com.quabemex.ygw.network.NetworkRequest
import com.quabemex.ygw.view.activity.welcome.RegisterActivity

class LoginModel {
    var isAgree:Boolean=false
    fun verificationCodeLogin(activity: Activity, phone:String,verificationCode:String,callBack:()->Unit){
        val dataMap= hashMapOf<String,Any?>("phone" to phone,"code" to verificationCode,"verifyType" to "login")
        NetworkRequest.verificationCodeLogin(activity,dataMap){json, _ ->
            CacheShared.saveLoginPhoneAccount(phone)
            CacheShared.saveTokenToSharedCache(json.onGetString("token"))
            callBack.invoke()
        }
    }
    fun passwordLogin(activity: Activity, phone:String,password:String,callBack:()->Unit){
        val dataMap= hashMapOf<String,Any?>("phone" to phone,"password" to password)
        NetworkRequest.passwordLogin(activity,dataMap){json, _ ->
            CacheShared.saveLoginPhoneAccount(phone)
            CacheShared.saveTokenToSharedCache(json.onGetString("token"))
            callBack.invoke()
        }
    }
    fun otherLogin(activity: Activity, unionId:String,openId:String, callBack:()->Unit){
        // Only openId is sent, under the thirdKey key; unionId is not part of the request and is
        // used only when registration is started.
        val dataMap= hashMapOf<String,Any?>("thirdKey" to openId)
        NetworkRequest.otherLogin(activity,dataMap){json, _ ->
            val token=json.onGetString("token")
            // A blank token is treated as needing registration, so the callback is skipped and
            // RegisterActivity is started with openId, unionId and 0 instead.
            if (token.isNotBlank()){
                CacheShared.saveTokenToSharedCache(json.onGetString("token"))
                callBack.invoke()
            }else{
                RegisterActivity.onStart(activity,openId,unionId,0)
            }
        }
    }
    fun getLoginUserInfo(activity: Activity){
        NetworkRequest.getLoginUserInfo(activity,null){json, _ ->
            val userData=JsonAnalysis.getLoginUserData(json.onGetJsonObject("data"))
            // If the data object does not parse into user data, nothing is saved and the activity
            // stays open.
            if (userData!=null){
                CacheShared.saveUserInfoToSharedCache(userData)
                MyApplication.instance.mPublicData.mLoginUserData=userData
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }
}
