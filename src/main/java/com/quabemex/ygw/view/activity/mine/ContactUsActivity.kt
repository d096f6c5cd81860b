/*
 * Shows a contact page with a header image scaled to the screen width and an AMap map centred on
 * one fixed company coordinate. onInit sizes the image, turns on the user's location dot, adds a
 * titled marker whose info window opens DialogMapChoice, and moves the camera. onSetClick wires
 * the phone dialer and a recentre action. The MapView does not follow the activity lifecycle by
 * itself, so each lifecycle override calls super and then forwards the same call to it.
 */
package com.quabemex.ygw.view.activity.mine

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.example.xutils.tools.MyScreen
import com.quabemex.ygw.base.MyActivity
import com.quabemex.ygw.dialog.DialogMapChoice
import com.example.yiyuan.yiyuanjiuye.R
import kotlinx.android.synthetic.main.activity_contact_us.*

/**
 * 联系我们
 *
 */
class ContactUsActivity : MyActivity() {
    /**纬度*/
    private val mLatitude = 25.112987
    /**经度*/
    private val mLongitude = 104.925866

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hands the saved bundle to the MapView so it can restore its own state.
        act_contact_us_map_view.onCreate(savedInstanceState)
    }

    override fun onInit() {
        val layoutParams = act_contact_us_img_head_pic.layoutParams
        // Available width is the screen width minus 24dp.
        val width = MyScreen.screenWidth - MyScreen.dip2px(24f)

        // Keeps the image at a 1520:483 ratio; multiplying before the integer division keeps
        // precision, e.g. a width of 1056 px gives 510048 / 1520 = 335 px.
        layoutParams.height = width * 483 / 1520

        val map = act_contact_us_map_view.map
        val myLocationStyle = MyLocationStyle()
        // Refreshes the user's position every 1000 ms; this location type rotates the dot but does
        // not pull the camera to the user, so the view stays on the company marker.
        myLocationStyle.interval(1000)
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
        // Transparent stroke and fill hide the accuracy circle around the dot.
        myLocationStyle.strokeColor(Color.TRANSPARENT)
        myLocationStyle.radiusFillColor(Color.TRANSPARENT)
        map.setMyLocationStyle(myLocationStyle)
        map.setMyLocationEnabled(true)
        val markerOptions = MarkerOptions()
        markerOptions.position(LatLng(mLatitude, mLongitude))
        markerOptions.title("示例科技有限公司")
        markerOptions.snippet("示例省示例市示例区示例路1号")
        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.icon_marker_location)
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))

        map.addMarker(markerOptions)
        // Tapping the marker's info window passes the coordinates as strings and the address to
        // DialogMapChoice.
        map.setOnInfoWindowClickListener {
            DialogMapChoice.onShow(this, mLatitude.toString(), mLongitude.toString(), "示例省示例市示例区示例路1号")
        }

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(mLatitude, mLongitude), 15f))
    }

    override fun onSetClick() {
        act_contact_us_tv_phone.setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in, and the number is read
            // from the text view when it is clicked.
            this.startActivity(Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + act_contact_us_tv_phone_cell.text)))
        }

        act_contact_us_tv_address_title.setOnClickListener {
            // Returns the camera to the company at the same zoom 15 that onInit uses.
            act_contact_us_map_view.map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(mLatitude, mLongitude), 15f))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        act_contact_us_map_view.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        act_contact_us_map_view.onPause()
    }

    override fun onResume() {
        super.onResume()
        act_contact_us_map_view.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        act_contact_us_map_view.onDestroy()
    }

    override fun onGetContentViewLayoutId() = R.layout.activity_contact_us

    companion object {
        fun onStart(activity: Activity) {
            activity.startActivity(Intent(activity, ContactUsActivity::class.java))
        }
    }
}
