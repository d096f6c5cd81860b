/*
 * Replacement for AMap's POI search (com.amap.api.services.poisearch), whose server can't be had
 * here. It searches the POIs of pois.txt (shipped beside it on the classpath, one POI a line):
 * a POI matches when each word of the keyword is in its name, type, address, district, city or
 * province, or the keyword holds its whole name, address or district (as a region text such as
 * 北京市北京市东城区东华门街道 does); a non-blank category must be in its
 * type and a non-blank city in its city, district or province. With a bound only POIs within the
 * radius (metres, great-circle) of the centre are kept, nearest first; else they keep the file's
 * order. The page pageNum (counted from 0) of pageSize POIs is handed to the listener with code
 * 1000, posted to the main looper as the SDK does after its request. Without the privacy consent
 * (ServiceSettings) the code is 1900, and a search with neither keyword, category nor bound,
 * which names nothing to search for, gets 1800; both hand on no result.
 */
package com.amap.api.services.poisearch

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.core.ServiceSettings
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class PoiResult(val pois: ArrayList<PoiItem>)

class PoiSearch(context: Context, private val query: Query) {

    class Query(val queryString: String, val category: String, val city: String) {
        var pageSize = 20
        var pageNum = 0
    }

    class SearchBound(val center: LatLonPoint, val radiusInMeters: Int)

    interface OnPoiSearchListener {
        fun onPoiSearched(result: PoiResult?, rCode: Int)

        fun onPoiItemSearched(item: PoiItem?, rCode: Int)
    }

    var bound: SearchBound? = null
    private var listener: OnPoiSearchListener? = null

    fun setOnPoiSearchListener(listener: OnPoiSearchListener?) {
        this.listener = listener
    }

    fun searchPOIAsyn() {
        val bound = bound
        val listener = listener
        val pageNum = query.pageNum
        val pageSize = query.pageSize
        Handler(Looper.getMainLooper()).post {
            when {
                !ServiceSettings.privacyAgreed -> listener?.onPoiSearched(null, CODE_NO_PRIVACY_CONSENT)
                query.queryString.isBlank() && query.category.isBlank() && bound == null -> listener?.onPoiSearched(null, CODE_NOTHING_TO_SEARCH)
                else -> {
                    var found = POIS.filter { matches(it) }
                    if (bound != null) {
                        found = found.map { it to metres(bound.center, it.latLonPoint) }
                                .filter { it.second <= bound.radiusInMeters }.sortedBy { it.second }.map { it.first }
                    }
                    listener?.onPoiSearched(PoiResult(ArrayList(found.drop(pageNum * pageSize).take(pageSize))), CODE_SUCCESS)
                }
            }
        }
    }

    private fun matches(poi: PoiItem): Boolean {
        val keyword = query.queryString.trim()
        val text = listOf(poi.title, poi.typeDes, poi.snippet, poi.adName, poi.cityName, poi.provinceName).joinToString(" ")
        val byKeyword = keyword.split(Regex("\\s+")).all { text.contains(it) } || keyword.contains(poi.title) || keyword.contains(poi.snippet) ||
                keyword.contains(poi.adName)
        val city = query.city.trim()
        val byCity = city.isEmpty() || listOf(poi.cityName, poi.adName, poi.provinceName).any { it.contains(city) || city.contains(it) }
        return byKeyword && poi.typeDes.contains(query.category.trim()) && byCity
    }

    companion object {
        const val CODE_SUCCESS = 1000
        const val CODE_NOTHING_TO_SEARCH = 1800
        const val CODE_NO_PRIVACY_CONSENT = 1900

        /** Lines of pois.txt: name, type, province, city, district, address, latitude, longitude. */
        internal val POIS: List<PoiItem> by lazy {
            PoiSearch::class.java.getResourceAsStream("pois.txt")!!.bufferedReader(Charsets.UTF_8).readLines()
                    .filter { it.isNotBlank() && !it.startsWith("#") }
                    .map { it.split("\t") }
                    .map { f -> PoiItem(f[0], f[5], LatLonPoint(f[6].toDouble(), f[7].toDouble()), f[2], f[3], f[4], f[1]) }
        }

        internal fun metres(a: LatLonPoint, b: LatLonPoint): Double {
            val rad = Math.PI / 180
            val h = sin((b.latitude - a.latitude) * rad / 2).let { it * it } +
                    cos(a.latitude * rad) * cos(b.latitude * rad) * sin((b.longitude - a.longitude) * rad / 2).let { it * it }
            return 2 * 6371000 * asin(sqrt(h))
        }
    }
}
