/*
 * Holds the rows of the settings list and the actions behind them. These are an on/off flag for
 * the voice reminder, kept in MyShared, and logout and account cancellation, both asked through
 * MyTitleDialog. Both exit paths clear the login user data in MyApplication's public data and the
 * login-only cache before callBack runs.
 */
package com.quabemex.ygw.model

import android.app.Activity
import com.example.xutils.dialog.MyTitleDialog
import com.example.xutils.tools.MyShared
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyApplication
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.dataclass.SetData
import com.quabemex.ygw.network.NetworkRequest

class SetModel: BaseModel() {

    /**
     * The reminder row reads its stored value once, when the model is built, with 0 if unset. A
     * later onUpdateDaoZhangYuYinBoBao call does not change this list.
     */
    val mList    = arrayListOf(
        SetData(R.mipmap.update_login_passowrd, "修改登录密码",     -1, true),
        SetData(0, "是否开始语音到账提醒",   MyShared.getInt(SHARED_SET_YUYIN_DAOZHANG_TIXING, 0), false),
        SetData(R.mipmap.update_pay_password, "修改支付密码",       -1, true),
        SetData(R.mipmap.about_me, "关于我们",           -1, true),
        SetData(R.mipmap.link_account, "注销账号",          -1, true)
    )

    fun onUpdateDaoZhangYuYinBoBao(open: Boolean){
        // Stores 1 for open and 0 for closed, matching the 0 default read into mList.
        MyShared.putInt(SHARED_SET_YUYIN_DAOZHANG_TIXING, if (open) 1 else 0)
    }

    //退出登录
    fun onLogout(activity: Activity, callBack: ()->Unit) {
        // Clearing and callBack happen only inside okClickBack, so nothing changes until the user
        // confirms the dialog.
        MyTitleDialog.onShow(context = activity, strContent = "确认退出登录", showCancelBtn = true, okClickBack = {
            //清除公用数据
            MyApplication.instance.mPublicData.mLoginUserData = null
            //清除需要登录才能获取的缓存
            CacheShared.clearNeedLoginDataCache()

            //执行回调
            callBack()
        })
    }

    //设置-注销
    fun unregister(activity: Activity, callBack: ()->Unit){
        // Local data is cleared only in the result callback of NetworkRequest.unregister, after
        // confirmation. Its result and msg are not used.
        MyTitleDialog.onShow(context= activity, strContent = "确认注销账号，注销之后将无法找回", showCancelBtn = true, okClickBack = {
            NetworkRequest.unregister(activity) { result, msg ->
                //清除公用数据
                MyApplication.instance.mPublicData.mLoginUserData = null
                //清除需要登录才能获取的缓存
                CacheShared.clearNeedLoginDataCache()

                //执行回调
                callBack()
            }
        })
    }

    companion object {
        /**
         * Key under which the reminder flag is stored in MyShared.
         */
        val SHARED_SET_YUYIN_DAOZHANG_TIXING = "shared_set_yuyin_daozhang_tixing"
    }
}
