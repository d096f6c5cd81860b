/*
 * Stand-in for the AMap 3D map (com.amap.api.maps): the map is a renderer and isn't rebuilt.
 * AMap keeps the camera, the markers, the my-location settings and the listeners that the app
 * sets; MapView (MapView.java) shows a plain background with the camera's position and zoom and
 * each marker's icon and title where the camera puts it (Web Mercator, 256 px tiles). moveCamera
 * and a drag on the view move the camera: the camera-change listener gets onCameraChange at once
 * and onCameraChangeFinish posted to the main looper, as the map calls it after its frame. A tap
 * on a marker's icon calls the info-window click listener with that marker. The camera starts on
 * Beijing at zoom 10.
 */
package com.amap.api.maps

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

class CameraUpdate(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    fun newLatLngZoom(target: LatLng, zoom: Float) = CameraUpdate(target, zoom)
}

class AMap(private val view: MapView) {

    interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition?)

        fun onCameraChangeFinish(position: CameraPosition?)
    }

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker?)
    }

    var cameraPosition = CameraPosition(LatLng(39.908823, 116.39747), 10f)
        private set
    private val markers = arrayListOf<Marker>()
    private var myLocationStyle = MyLocationStyle()
    private var myLocationEnabled = false
    private var cameraChangeListener: OnCameraChangeListener? = null
    private var infoWindowClickListener: OnInfoWindowClickListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private val density = view.resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY; textSize = 14f * density }
    private var downX = 0f
    private var downY = 0f
    private var dragged = false

    fun setMyLocationStyle(style: MyLocationStyle) {
        myLocationStyle = style
    }

    fun setMyLocationEnabled(enabled: Boolean) {
        // Only the flag is kept: nothing is drawn and no location is sought, unlike the SDK, which
        // shows its my-location layer when this is on.
        myLocationEnabled = enabled
    }

    fun addMarker(options: MarkerOptions) = Marker(options).also {
        markers.add(it)
        view.invalidate()
    }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        infoWindowClickListener = listener
    }

    fun setOnCameraChangeListener(listener: OnCameraChangeListener?) {
        cameraChangeListener = listener
    }

    fun moveCamera(update: CameraUpdate) {
        moveTo(CameraPosition(update.target, update.zoom.coerceIn(3f, 20f)))
        finishMove()
    }

    /** Draws the camera line and the markers; MapView.onDraw calls it. */
    fun draw(canvas: Canvas) {
        markers.forEach { marker ->
            val at = marker.options.position ?: return@forEach
            val x = view.width / 2f + xOf(at.longitude) - xOf(cameraPosition.target.longitude)
            val y = view.height / 2f - yOf(at.latitude) + yOf(cameraPosition.target.latitude)
            val bitmap = marker.options.icon?.bitmap
            if (bitmap != null) canvas.drawBitmap(bitmap, x - bitmap.width / 2f, y - bitmap.height, paint)
            else canvas.drawCircle(x, y, 6f * density, paint)
            marker.options.title?.let { canvas.drawText(it, x, y + paint.textSize, paint) }
        }
        val target = cameraPosition.target
        canvas.drawText("%.6f, %.6f  zoom %.1f".format(target.latitude, target.longitude, cameraPosition.zoom),
                8f * density, 8f * density + paint.textSize, paint)
    }

    /** Drags move the camera; a tap on a marker's icon clicks its info window. MapView.onTouchEvent calls it. */
    fun touch(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                dragged = false
            }
            MotionEvent.ACTION_MOVE -> if (dragged || hypot(event.x - downX, event.y - downY) > 8f * density) {
                dragged = true
                val target = cameraPosition.target
                moveTo(CameraPosition(LatLng(latitudeOf(yOf(target.latitude) + event.y - downY),
                        longitudeOf(xOf(target.longitude) - event.x + downX)), cameraPosition.zoom))
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> if (dragged) finishMove() else markers.lastOrNull { hit(it, event.x, event.y) }?.let {
                infoWindowClickListener?.onInfoWindowClick(it)
            }
        }
        return true
    }

    private fun hit(marker: Marker, x: Float, y: Float): Boolean {
        val at = marker.options.position ?: return false
        val mx = view.width / 2f + xOf(at.longitude) - xOf(cameraPosition.target.longitude)
        val my = view.height / 2f - yOf(at.latitude) + yOf(cameraPosition.target.latitude)
        val half = (marker.options.icon?.bitmap?.width ?: (24f * density).toInt()) / 2f
        val height = marker.options.icon?.bitmap?.height ?: (24f * density).toInt()
        return x in mx - half..mx + half && y in my - height..my + 8f * density
    }

    private fun moveTo(position: CameraPosition) {
        cameraPosition = position
        view.invalidate()
        cameraChangeListener?.onCameraChange(position)
    }

    private fun finishMove() {
        val position = cameraPosition
        handler.post { cameraChangeListener?.onCameraChangeFinish(position) }
    }

    private fun worldPixels() = 256f * density * 2.0.pow(cameraPosition.zoom.toDouble())

    private fun xOf(longitude: Double) = ((longitude + 180) / 360 * worldPixels()).toFloat()

    private fun yOf(latitude: Double) = (ln(tan(PI / 4 + latitude * PI / 360)) / (2 * PI) * worldPixels()).toFloat()

    private fun longitudeOf(x: Float) = x / worldPixels() * 360 - 180

    private fun latitudeOf(y: Float) = (2 * atan(exp(y / worldPixels() * 2 * PI)) - PI / 2) * 180 / PI
}
