/*
 * Stand-in for the AMap location SDK (com.amap.api.location): positioning is a device, so this
 * client hands on to Android's LocationManager. It asks the providers of the chosen mode
 * (Hight_Accuracy: gps and network, Device_Sensors: gps, Battery_Saving: network) for updates on
 * the main looper, starts with the newest last-known fix when the location cache is on, and hands
 * each fix to the listener as an AMapLocation with errorCode 0. The coordinates are the provider's
 * as they come (no shift to AMap's own datum); when an address is asked for it comes from
 * android.location.Geocoder, else from the nearest place within 1 km in the POI search's data
 * (pois.txt), else it is blank. With no permission,
 * or no provider of the mode switched on, the listener gets one AMapLocation carrying an error
 * code; the request stays, so a provider switched on later still delivers. The options of the
 * network positioning that isn't done here (timeout, wifi scan, sensors, protocol) are kept only.
 */
package com.amap.api.location

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.poisearch.PoiSearch
import java.io.IOException

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}

class AMapLocation(location: Location) : Location(location) {
    /** 0 for a fix; ERROR_NO_PERMISSION or ERROR_NO_PROVIDER otherwise. */
    var errorCode = 0
    var errorInfo = "success"
    var locationDetail = ""
    var address = ""

    companion object {
        const val ERROR_NO_PERMISSION = 12
        const val ERROR_NO_PROVIDER = 13
    }
}

class AMapLocationClientOption {
    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }
    enum class AMapLocationProtocol { HTTP, HTTPS }

    var locationMode = AMapLocationMode.Hight_Accuracy
    /**
     * Kept only: isGpsFirst and isOnceLocationLatest change nothing here, unlike the SDK, where
     * they steer which fix is delivered first.
     */
    var isGpsFirst = false
    var httpTimeOut = 30000L
    var interval = 2000L
    var isNeedAddress = true
    var isOnceLocation = false
    var isOnceLocationLatest = false
    var isSensorEnable = false
    var isWifiScan = true
    var isLocationCacheEnable = true

    companion object {
        private var protocol = AMapLocationProtocol.HTTP

        fun setLocationProtocol(protocol: AMapLocationProtocol) {
            this.protocol = protocol
        }
    }
}

class AMapLocationClient(context: Context) {
    private val context = context.applicationContext
    private val manager = this.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val handler = Handler(Looper.getMainLooper())
    private var option = AMapLocationClientOption()
    private var listener: AMapLocationListener? = null
    private var started = false
    private val updates = LocationListener { deliver(it) }

    fun setLocationOption(option: AMapLocationClientOption?) {
        if (option != null) this.option = option
    }

    fun setLocationListener(listener: AMapLocationListener?) {
        this.listener = listener
    }

    fun startLocation() {
        val providers = when (option.locationMode) {
            AMapLocationClientOption.AMapLocationMode.Hight_Accuracy -> listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            AMapLocationClientOption.AMapLocationMode.Device_Sensors -> listOf(LocationManager.GPS_PROVIDER)
            AMapLocationClientOption.AMapLocationMode.Battery_Saving -> listOf(LocationManager.NETWORK_PROVIDER)
        }.filter { it in manager.allProviders }
        started = true
        try {
            providers.forEach { manager.requestLocationUpdates(it, option.interval, 0f, updates, Looper.getMainLooper()) }
            val cached = if (option.isLocationCacheEnable) providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time } else null
            when {
                cached != null -> handler.post { deliver(cached) }
                providers.none { manager.isProviderEnabled(it) } -> fail(AMapLocation.ERROR_NO_PROVIDER, "no location provider is on")
            }
        } catch (e: SecurityException) {
            fail(AMapLocation.ERROR_NO_PERMISSION, "no location permission")
        }
    }

    fun stopLocation() {
        started = false
        manager.removeUpdates(updates)
    }

    private fun deliver(location: Location) {
        if (!started) return
        val result = AMapLocation(location)
        if (option.isNeedAddress) result.address = addressOf(location)
        if (option.isOnceLocation) stopLocation()
        listener?.onLocationChanged(result)
    }

    private fun fail(code: Int, info: String) {
        handler.post {
            listener?.onLocationChanged(AMapLocation(Location("")).apply {
                errorCode = code
                errorInfo = info
                locationDetail = "providers: " + manager.allProviders.joinToString()
            })
        }
    }

    private fun addressOf(location: Location): String {
        val geocoded = try {
            if (Geocoder.isPresent()) Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull() else null
        } catch (e: IOException) {
            null
        }
        if (geocoded != null) {
            return geocoded.getAddressLine(0) ?: listOfNotNull(geocoded.adminArea, geocoded.locality, geocoded.subLocality, geocoded.thoroughfare, geocoded.featureName).joinToString("")
        }
        val point = LatLonPoint(location.latitude, location.longitude)
        return PoiSearch.POIS.map { it to PoiSearch.metres(point, it.latLonPoint) }.filter { it.second <= 1000 }.minByOrNull { it.second }
                ?.first?.let { listOf(it.provinceName, it.cityName, it.adName, it.snippet).distinct().joinToString("") } ?: ""
    }
}
