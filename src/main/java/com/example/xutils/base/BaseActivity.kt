/*
 * Supplies an abstract activity base whose onCreate sets up the window, orientation and status-bar
 * text before installing the subclass layout, then calls the subclass hooks onInit and onSetClick
 * in that order. The status-bar choice is read from BaseApplication.instance, so the application's
 * onCreate must already have run. The permission helpers share one stored callback, which runs at
 * once when the check passes, or later from onRequestPermissionsResult when every requested
 * permission comes back granted.
 */
package com.example.xutils.base

import android.Manifest
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.example.xutils.tools.MyPermission
import com.example.xutils.tools.MyToast

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Holds only the latest callback, so a second request made before the first result arrives
     * replaces it, and whichever one is stored is the one run.
     */
    var mCallBackPermissions: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before setContentView so the window flags and orientation are in place before the
        // layout is attached.
        onInitView()
        setContentView(onGetContentViewLayoutId())

        // The layout is already set here, so subclasses can look up views in onInit and
        // onSetClick.
        onInit()
        onSetClick()
    }

    fun onInitView() {
        supportActionBar?.hide()
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        //设置屏幕锁定为竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        //设置状态栏字体颜色
        statusBarTextColor(BaseApplication.instance.mStatusIsBlack)
    }

    /**
     * Assigns systemUiVisibility outright, replacing what onInitView set. True leaves out
     * LIGHT_STATUS_BAR, false adds it and drops LAYOUT_STABLE. Below API 23 nothing changes.
     */
    fun statusBarTextColor(pIsBlack: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (pIsBlack) {
                //状态栏字体使用默认的浅色
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            } else {
                //状态栏字体使用深色
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            }
        }
    }

    fun hideKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view there is no window token, so nothing is hidden.
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    fun showKeyBoard(editText: EditText) {
        // Replaces the ADJUST_RESIZE mode set in onInitView, and the new mode stays in effect
        // after this call.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        editText.requestFocus()
    }

    fun requestCameraPermissions(callBack: (() -> Unit)) {
        mCallBackPermissions = callBack
        //照相机权限
        if (MyPermission.checkPermission(this, Manifest.permission.CAMERA, null, 10)) {
            callBack()
        }
    }

    fun requestExternalPermissions(callBack: (() -> Unit)) {
        mCallBackPermissions = callBack
        //存储权限
        if (MyPermission.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, null, 12)) {
            callBack()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // For example, grantResults [GRANTED] runs the callback, while [] or [GRANTED, DENIED]
            // shows the toast.
            10 -> {
                // An empty grantResults means the request was interrupted, which counts as refused.
                var isOpen = grantResults.isNotEmpty()
                for (grantResult in grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isOpen = false
                        break
                    }
                }
                if (isOpen) {
                    mCallBackPermissions?.invoke()
                } else {
                    MyToast.showToast("请打开摄像头权限")
                }
            }
            // The location branch checks coarse and fine location again under code 11 after a
            // grant, and runs the callback only if both checks return true.
            11 -> {
                var isOpen = grantResults.isNotEmpty()
                for (grantResult in grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isOpen = false
                        break
                    }
                }
                if (isOpen) {
                    if (MyPermission.checkPermission(this@BaseActivity, Manifest.permission.ACCESS_COARSE_LOCATION, null, 11)
                        && MyPermission.checkPermission(this@BaseActivity, Manifest.permission.ACCESS_FINE_LOCATION, null, 11)
                    ) {
                        mCallBackPermissions?.invoke()
                    }
                } else {
                    MyToast.showToast("请打开定位权限")
                }
            }
            12 -> {
                var isOpen = grantResults.isNotEmpty()
                for (grantResult in grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isOpen = false
                        break
                    }
                }
                if (isOpen) {
                    mCallBackPermissions?.invoke()
                } else {
                    MyToast.showToast("请打开存储权限")
                }
            }
        }
    }

    /**
     * Called once from onCreate, after the content view is set and before onSetClick.
     */
    abstract fun onInit()

    abstract fun onSetClick()

    /**
     * Must return a layout resource id, because it goes straight to setContentView.
     */
    abstract fun onGetContentViewLayoutId(): Int
}
