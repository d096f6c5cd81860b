/*
 * Updates single fields of the logged-in user's profile. Each of the four methods posts one key
 * through its NetworkRequest call. In the success lambda, it writes the same value into the shared
 * login user held by MyApplication and saves that object with CacheShared. Local state changes
 * before callBack runs, so the caller already sees the updated cached user. If no user is loaded,
 * only the local write and save are skipped. Head and nickname updates also show the server
 * message in a MyTitleDialog; sex and birth updates do not.
 */
package com.quabemex.ygw.model

import android.app.Activity

import com.example.xutils.dialog.MyTitleDialog
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.network.NetworkRequest

class MyInfoModel : BaseModel() {

    /**
     * The URL is sent under headPortraitUrl but stored locally in picImg.
     */
    fun onUpdateHeadPath(activity: Activity, headUrl: String, callBack: ((String) -> Unit)) {
        NetworkRequest.updateLoginUserDataHeadPath(
            activity,
            hashMapOf<String, Any?>("headPortraitUrl" to headUrl),
            { json, msg ->
                val mLoginUserData = MyApplication.instance.mPublicData.mLoginUserData
                if (mLoginUserData != null) {
                    mLoginUserData.picImg = headUrl
                    CacheShared.saveUserInfoToSharedCache(mLoginUserData)
                }
                callBack(msg)
                // The dialog opens only after callBack has returned.
                MyTitleDialog.onShow(activity, strContent = msg)
            },
        )
    }

    /**
     * The nickname is sent as nickName and mirrored into userName.
     */
    fun onUpdateNickName(activity: Activity, nickName: String, callBack: ((String) -> Unit)) {
        NetworkRequest.updateLoginUserDataNickName(
            activity,
            hashMapOf<String, Any?>("nickName" to nickName),
            { json, msg ->
                val mLoginUserData = MyApplication.instance.mPublicData.mLoginUserData
                if (mLoginUserData != null) {
                    mLoginUserData.userName = nickName
                    CacheShared.saveUserInfoToSharedCache(mLoginUserData)
                }
                callBack(msg)
                MyTitleDialog.onShow(activity, strContent = msg)
            },
        )
    }
    /**
     * The sex code is sent and stored as an Int, with no dialog afterward.
     */
    fun onUpdateSex(activity: Activity, sex: Int,callBack: ((String) -> Unit)) {
        NetworkRequest.updateLoginUserDataSex(
            activity,
            hashMapOf<String, Any?>("sex" to sex),
            { json, msg ->
                val mLoginUserData = MyApplication.instance.mPublicData.mLoginUserData
                if (mLoginUserData != null) {
                    mLoginUserData.sex = sex
                    CacheShared.saveUserInfoToSharedCache(mLoginUserData)
                }
                callBack(msg)
            },
        )
    }

    /**
     * The birth string is sent under birthDate and stored unchanged in birth.
     */
    fun onUpdateBirth(activity: Activity, birth: String,callBack: ((String) -> Unit)) {
        NetworkRequest.updateLoginUserDataBirth(
            activity,
            hashMapOf<String, Any?>("birthDate" to birth),
            { json, msg ->
                val mLoginUserData = MyApplication.instance.mPublicData.mLoginUserData
                if (mLoginUserData != null) {
                    mLoginUserData.birth = birth
                    CacheShared.saveUserInfoToSharedCache(mLoginUserData)
                }
                callBack(msg)
            },
        )
    }
}
