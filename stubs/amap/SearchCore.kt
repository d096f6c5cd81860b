/*
 * Replacement for the core of AMap's search SDK (com.amap.api.services.core), whose server can't
 * be had here: the privacy consent that the search service needs before it answers, a point and a
 * POI as PoiSearch (PoiSearch.kt) reads them from pois.txt.
 */
package com.amap.api.services.core

import android.content.Context

object ServiceSettings {
    internal var privacyShown = false
    internal var privacyAgreed = false

    fun updatePrivacyShow(context: Context, isContains: Boolean, isShow: Boolean) {
        privacyShown = isContains && isShow
    }

    fun updatePrivacyAgree(context: Context, isAgree: Boolean) {
        privacyAgreed = isAgree
    }
}

class LatLonPoint(val latitude: Double, val longitude: Double)

/** A place: name, address, where it lies (province, city, district) and its type. */
class PoiItem(
        val title: String,
        val snippet: String,
        val latLonPoint: LatLonPoint,
        val provinceName: String,
        val cityName: String,
        val adName: String,
        val typeDes: String
)
