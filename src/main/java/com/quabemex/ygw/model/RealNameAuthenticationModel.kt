/*
 * Posts the real name, the ID card number and both ID card image URLs to user/realNameAuth. On
 * success it sets realName to the submitted name on the in-memory login user and on the user
 * cached by CacheShared, then passes the server message to callBack.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.data.CacheShared
import org.json.JSONObject
import org.xutils.http.HttpMethod

class RealNameAuthenticationModel : BaseModel() {
    fun onRealNameAuthentication(activity: Activity, name: String, idCard: String, idCardFrontUrl: String, idCardBackUrl: String, callBack: (String) -> Unit) {
        val map = HashMap<String, Any>()
        map["realName"] = name
        map["idCard"] = idCard
        map["idCardFrontImg"] = idCardFrontUrl
        map["idCardBackImg"] = idCardBackUrl

        requestNetworkBody(activity, "user/realNameAuth", map, HttpMethod.POST,
            { jsonObj: JSONObject, msg: String ->
                MyApplication.instance.mPublicData.mLoginUserData?.apply {
                    realName = name
                }
                // The cached user is saved back only when one exists. A null result skips both the
                // update and the save.
                CacheShared.getUserInfoFromSharedCache()?.apply {
                    realName = name

                    CacheShared.saveUserInfoToSharedCache(this)
                }
                callBack(msg)
            })
    }
}
