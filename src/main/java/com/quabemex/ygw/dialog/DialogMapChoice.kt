/*
 * Lets the user pick one of three map apps from a sheet at the bottom of the screen, then opens a
 * route to the given destination in that app. If the launch fails, it falls back to that app's
 * store page. The dialog follows the same close-then-rebuild cycle as the other dialogs, but here
 * the user can cancel it, and a dismiss listener clears the reference. Each skip function builds a
 * URI from the destination strings and the current location held in MyApplication. The Baidu path
 * first passes both points through gaoDeToBaiDu and launches from inside the nested callbacks.
 */
package com.quabemex.ygw.dialog

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.widget.TextView

import com.example.xutils.tools.MyScreen
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.base.MyApplication

/**
 * 描述：弹出选择地图的Dialog
 */
object DialogMapChoice {

    /** 记录弹出的 Dialog  单例 */
    private var mDialog: Dialog? = null

    /** 初始化 Dialog  */
    fun onInit(act: Activity) {
        mDialog = Dialog(act, R.style.bantongming_background_dialog)
        mDialog?.let {
            it.setContentView(R.layout.dialog_map_choice)
            it.setCancelable(true)
            // Dismissed by back or an outside tap, it is let go as onDismiss does.
            it.setOnDismissListener { d -> if (mDialog === d) mDialog = null }

            val window = it.window!!
            window.let {
                it.setWindowAnimations(R.style.dialog_bottom_animation)  // 动画
                it.setGravity(Gravity.BOTTOM)  // 显示到底部
                val params = it.attributes  // 获取属性
                // Full screen width, so the sheet spans the bottom edge.
                params.width = MyScreen.screenWidth  // 设置宽
            }
        }
    }

    fun onShow(activity: Activity, latitude: String, longitude: String, address: String) {
        // 先将上次遗留的Dialog取消了
        onDismiss()
        // The old dialog's dismiss listener can run after this stores a new dialog; its identity
        // check leaves the new one in place.
        onInit(activity)
        mDialog?.let {

            // 设置按钮的点击事件
            val gaodeBtn = it.findViewById<TextView>(R.id.dialog_map_choice_tv_gaode)
            gaodeBtn.setOnClickListener {
                skipToGaoDeMap(activity, latitude, longitude, address)
                // The launch happens while the activity is still in front, and the dialog is
                // closed afterwards whether the launch or the store fallback ran.
                onDismiss()
            }

            val baiduBtn = it.findViewById<TextView>(R.id.dialog_map_choice_tv_baidu)
            baiduBtn.setOnClickListener {
                skipToBaiDuMap(activity, latitude, longitude, address)
                onDismiss()
            }

            val tengxunBtn = it.findViewById<TextView>(R.id.dialog_map_choice_tv_tengxun)
            tengxunBtn.setOnClickListener {
                skipToTengXunMap(activity, latitude, longitude, address)
                onDismiss()
            }

            val cancel = it.findViewById<TextView>(R.id.dialog_map_choice_btn_cancel)
            cancel.setOnClickListener { onDismiss() }

            // 显示Dialog
            it.show()
        }
    }

    /** 跳转到高徳地图  */
    fun skipToGaoDeMap(activity: Activity,
                       latitude: String,
                       longitude: String,
                       address: String) {
        try {
            // Only the destination is sent. The address is URI-encoded, while the latitude and
            // longitude strings are concatenated exactly as passed in.
            val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("amapuri://route/plan/?dlat=" + latitude //lat : 纬度
                            + "&dlon=" + longitude  //	lon	: 经度
                            + "&dname=" + Uri.encode(address)
                            + "&dev=0"
                            + "&t=0"))
            intent.addCategory("android.intent.category.DEFAULT")
            activity.startActivity(intent)
        } catch (e: Exception) {
            // Any exception from the first launch, such as no app handling the scheme, leads here.
            // If the store page cannot open either, only a stack trace is printed and nothing
            // appears to the user.
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.autonavi.minimap")))
            } catch (e1: ActivityNotFoundException) {
                e1.printStackTrace()
            }
        }
    }

    /** 跳转到百度地图  */
    fun skipToBaiDuMap(activity: Activity,
                       latitude: String,
                       longitude: String,
                       address: String) {
        // 起点（自身位置）与终点都先转换为百度坐标系
        gaoDeToBaiDu(MyApplication.instance.mMyLocation.mLatitude, MyApplication.instance.mMyLocation.mLongitude) { originLat, originLng ->
            gaoDeToBaiDu(latitude.toDouble(), longitude.toDouble()) { destLat, destLng ->
                try {
                    val intent = Intent()
                    // Both points are the converted values, in latitude,longitude order. The
                    // origin comes from the app-wide current location, not from the caller.
                    intent.data = Uri.parse("baidumap://map/direction?" +
                            "origin=$originLat,$originLng" +
                            "&destination=$destLat,$destLng" +
                            "&mode=driving&src=com.example.demo")
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.baidu.BaiduMap")))
                    } catch (e1: ActivityNotFoundException) {
                        e1.printStackTrace()
                    }
                }
            }
        }
    }

    /** 跳转到腾讯地图  */
    fun skipToTengXunMap(activity: Activity,
                         latitude: String,
                         longitude: String,
                         address: String) {
        // Unlike the Baidu path, both the current location and the destination go in unconverted,
        // and the route type is walking rather than driving.
        try {
            val intent = Intent()
            // Address text is encoded, so characters like & or # in it stay in its parameter.
            intent.data = Uri.parse("qqmap://map/routeplan?type=walk"
                    + "&from=" + Uri.encode(MyApplication.instance.mMyLocation.mAddress)
                    + "&fromcoord=" + MyApplication.instance.mMyLocation.mLatitude + "," + MyApplication.instance.mMyLocation.mLongitude
                    + "&to=" + Uri.encode(address)
                    + "&tocoord=" + latitude + "," + longitude
                    + "&referer=YOUR_TENCENT_MAP_KEY")
            intent.addCategory("android.intent.category.DEFAULT")
            activity.startActivity(intent)
        } catch (e: Exception) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.tencent.map")))
            } catch (e1: ActivityNotFoundException) {
                e1.printStackTrace()
            }
        }
    }

    /** 高德坐标系转换百度坐标系  */
    fun gaoDeToBaiDu(latitude: Double, longitude: Double, function: (Double, Double) -> Unit) {
        var bd_lon: Double
        var bd_lat: Double
        // Longitude is used as x and latitude as y. The point becomes a radius and an angle, each
        // nudged by a small sine or cosine term, then converts back with fixed offsets. For (0,
        // 0): z is 0, theta is 0.000003, and the result is lat 0.006, lon 0.0065.
        val x_pi = 3.14159265358979324 * 3000.0 / 180.0
        val x = longitude
        val y = latitude
        val z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi)
        val theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi)
        bd_lon = z * Math.cos(theta) + 0.0065
        bd_lat = z * Math.sin(theta) + 0.006
        // Latitude is passed first, the reverse of the order computed above. The call is
        // synchronous, so the nested callbacks in skipToBaiDuMap finish before this returns.
        function.invoke(bd_lat, bd_lon)
    }

    /** 取消显示，消除Dialog  */
    fun onDismiss() {
        if (mDialog != null) {
            mDialog?.dismiss()
        }
        // Clearing here does not wait for the dismiss listener, so a following onInit always
        // starts from null.
        mDialog = null
    }
}
