/*
 * Starts AMap location updates as soon as it is built and keeps the first successful fix. The
 * constructor records privacy consent, creates the client with the options from getDefaultOption,
 * registers a listener, and then starts locating. On errorCode 0 the listener copies the address,
 * latitude and longitude, then calls stopLocation. Until that happens the fields stay at 0.0 and
 * an empty string, so callers read them only after a fix has arrived.
 */
package com.quabemex.ygw.tools

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.services.core.ServiceSettings
import com.example.xutils.tools.MyLog
import com.example.xutils.tools.MyToast

class MyLocation(context: Context) {
    var mLatitude = 0.0
        private set
    var mLongitude = 0.0
        private set
    var mAddress = ""
        private set
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null

    init {
        ServiceSettings.updatePrivacyShow(context, true, true)
        // These privacy calls run before the AMapLocationClient is created below.
        ServiceSettings.updatePrivacyAgree(context, true)
        //初始化
        locationClient = AMapLocationClient(context)
        //初始化设置参数
        locationOption = getDefaultOption()
        //设置定位参数
        locationClient!!.setLocationOption(locationOption)
        // 设置定位监听
        locationClient!!.setLocationListener { location: AMapLocation? ->
            if (location != null) {
                // errorCode 为 0 表示定位成功
                if (location.errorCode == 0) {
                    mAddress = location.address
                    mLatitude = location.latitude
                    mLongitude = location.longitude
                    // The options ask for repeated updates, so stopping here keeps only the first
                    // good fix.
                    stopLocation()
                } else {
                    // A failure only logs, so the fields keep whatever they held before.
                    MyLog.i("定位失败 " + location.errorCode + "  " + location.errorInfo + "  " + location.locationDetail)
                }
            } else {
                MyToast.showToast("定位失败")
            }
        }
        locationClient!!.startLocation()
    }

    /**
     * 默认的定位参数
     */
    fun getDefaultOption(): AMapLocationClientOption {
        val mOption = AMapLocationClientOption()
        //可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mOption.isGpsFirst = false
        // Both values are in milliseconds: 30000 is a 30 s network timeout, and 2000 asks for an
        // update every 2 s.
        mOption.httpTimeOut = 30000
        mOption.interval = 2000
        mOption.isNeedAddress = true
        mOption.isOnceLocation = false
        mOption.isOnceLocationLatest = false
        // This is a static setter, so it applies to every option object, not only mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)
        mOption.isSensorEnable = false
        mOption.isWifiScan = true
        mOption.isLocationCacheEnable = true
        return mOption
    }

    /**
     * 停止定位
     */
    fun stopLocation() {
        // 停止定位
        locationClient!!.stopLocation()
    }
}
