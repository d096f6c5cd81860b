/*
 * Stand-in for the model classes of the AMap 3D map (com.amap.api.maps.model); the map is a
 * renderer and isn't rebuilt (see AMap.kt). They hold what the app sets: points, camera positions,
 * markers with their icon, and the my-location style, which the stand-in keeps but doesn't draw.
 */
package com.amap.api.maps.model

import android.graphics.Bitmap

class LatLng(val latitude: Double, val longitude: Double)

class CameraPosition(val target: LatLng, val zoom: Float)

class BitmapDescriptor(val bitmap: Bitmap?)

object BitmapDescriptorFactory {
    fun fromBitmap(bitmap: Bitmap?) = BitmapDescriptor(bitmap)
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var snippet: String? = null
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(position: LatLng) = apply { this.position = position }

    fun title(title: String?) = apply { this.title = title }

    fun snippet(snippet: String?) = apply { this.snippet = snippet }

    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }
}

/**
 * The SDK's Marker can be moved, retitled or removed; this one keeps only its options.
 */
class Marker(val options: MarkerOptions)

class MyLocationStyle {
    var interval = 1000L
        private set
    var myLocationType = LOCATION_TYPE_LOCATION_ROTATE
        private set
    var strokeColor = 0
        private set
    var radiusFillColor = 0
        private set

    fun interval(interval: Long) = apply { this.interval = interval }

    fun myLocationType(type: Int) = apply { myLocationType = type }

    fun strokeColor(color: Int) = apply { strokeColor = color }

    fun radiusFillColor(color: Int) = apply { radiusFillColor = color }

    companion object {
        const val LOCATION_TYPE_LOCATION_ROTATE = 4
        const val LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5
    }
}
