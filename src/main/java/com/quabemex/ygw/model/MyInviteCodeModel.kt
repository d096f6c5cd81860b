/*
 * Gets the user number and QR file URL for the invite code, first from the MyShared cache and then
 * from the server. The activity overload sends the cached pair to the callback at once. It then
 * requests the invitation code, and writes the cache and calls back again only when either server
 * value differs, so the callback runs once or twice. The one-argument overload reads both keys and
 * calls its function synchronously, so the network handler can compare with the cache inline.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.tools.MyShared
import com.example.xutils.tools.onGetJsonObject
import com.example.xutils.tools.onGetString
import com.quabemex.ygw.network.NetworkRequest
import org.json.JSONObject

class MyInviteCodeModel : BaseModel() {
    val SHARED_MY_INVITE_CODE_USER_NUM = "shared_my_invite_code_user_num"
    val SHARED_MY_INVITE_CODE_QR_CODE = "shared_my_invite_code_qr_code"

    fun getMyInviteCodeInfo(activity: Activity, callBack: (String, String) -> Unit) {
        // The cached pair goes out before the request starts, so the caller has values before any
        // response arrives.
        getMyInviteCodeInfo(callBack)
        NetworkRequest.getMyInvitationCode(activity, null) { jsonObj: JSONObject, _: String ->
            jsonObj.onGetJsonObject("data").let {
                val userNum: String = it.onGetString("userNum")
                val fileUrl: String = it.onGetString("fileUrl")

                // Only refresh the cache and notify when the server data differs from the cached values
                getMyInviteCodeInfo { numInCache: String, fileUrlInCache: String ->
                    if (numInCache != userNum || fileUrlInCache != fileUrl) {
                        MyShared.putString(SHARED_MY_INVITE_CODE_USER_NUM, userNum)
                        MyShared.putString(SHARED_MY_INVITE_CODE_QR_CODE, fileUrl)

                        callBack(userNum, fileUrl)
                    }
                }
            }
        }
    }

    fun getMyInviteCodeInfo(function: (String, String) -> Unit) {
        function(
            MyShared.getString(SHARED_MY_INVITE_CODE_USER_NUM),
            MyShared.getString(SHARED_MY_INVITE_CODE_QR_CODE)
        )
    }
}
