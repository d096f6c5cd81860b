/*
 * Sets up global libraries when the process starts and holds app-wide state: location, speech
 * synthesis and PublicData. onCreate assigns instance first so later code can reach the
 * application through the companion. Reading instance, mMyLocation or mTextToSpeech before
 * onCreate has assigned them throws, because they are lateinit.
 */
package com.quabemex.ygw.base

import com.example.wx.MyWeiXin
import com.example.xutils.base.BaseApplication
import com.example.xutils.dialog.MyLoadDialog
import com.example.xutils.img.MyImage
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.config.PublicData
import com.quabemex.ygw.data.CacheShared
import com.quabemex.ygw.dataclass.LoginUserData
import com.quabemex.ygw.tools.MyLocation
import com.quabemex.ygw.tools.TextToSpeech

class MyApplication : BaseApplication() {

    /** 定位信息 */
    lateinit var mMyLocation: MyLocation
    /** 语音合成 */
    lateinit var mTextToSpeech: TextToSpeech
    /** 全局使用的数据  */
    val mPublicData: PublicData = PublicData()

    override fun onCreate() {
        super.onCreate()
        instance = this

        setStatusColor(false)// 设置状态栏颜色

        setShowLog(false)
        MyLoadDialog.setLoadTime(2000)
        MyImage.mDefaultPic = R.mipmap.default_logo
        MyImage.mDefaultFailedPic = R.mipmap.default_logo
        // WeChat must be initialised before either entry activity calls MyWeiXin.api.
        MyWeiXin.onInit(this, "WX_APP_ID_PLACEHOLDER", "WX_APP_SECRET_PLACEHOLDER", "")

        mMyLocation = MyLocation(this)

        // 获取缓存的用户信息
        val mLoginUserData = CacheShared.getUserInfoFromSharedCache()
        // When no user is cached, PublicData keeps its default login data.
        if (mLoginUserData != null) {
            mPublicData.mLoginUserData = mLoginUserData
        }

        // Created last, after location and the cached user are in place.
        mTextToSpeech = TextToSpeech(this)
    }

    companion object {

        /** 单例对象 */
        lateinit var instance: MyApplication
    }
}
