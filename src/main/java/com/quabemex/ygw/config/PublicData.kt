package com.quabemex.ygw.config

import com.quabemex.ygw.dataclass.AdvertisementData
import com.quabemex.ygw.dataclass.LoginUserData

/**
 * 缓存网络返回数据类
 */
class PublicData {

    /**
     * 登录返回的用户数据
     */
    var mLoginUserData: LoginUserData? = null

    /**
     * 广告列表
     */
    val mListAdvertisement: ArrayList<AdvertisementData> = arrayListOf()

}
