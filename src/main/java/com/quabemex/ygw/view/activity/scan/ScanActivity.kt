/*
 * Opens a QR code scanner screen and hands the decoded text back to whoever started it. The
 * callback sits in a companion field that onStart sets before launching, so only one callback is
 * held at a time and a new onStart replaces it. The activity's resume, pause and destroy are
 * passed on to the scan view. On a result the callback runs and then the screen finishes.
 */
package com.quabemex.ygw.view.activity.scan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import com.example.scan.MyQrCodeScan
import com.quabemex.ygw.R
import com.quabemex.ygw.base.MyActivity

class ScanActivity : MyActivity() {

    companion object {
        /**
         * Static, so it outlives any single activity instance. It must be set before startActivity
         * so the scan result in onInit can reach it.
         */
        private var mCallBack: ((String) -> Unit)? = null

        fun onStart(activity: Activity, callBack: (String) -> Unit) {
            val starter = Intent(activity, ScanActivity::class.java)
            mCallBack = callBack
            activity.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onInit() {
        findViewById<MyQrCodeScan>(R.id.act_scan_my_qr_code_scan).onInit(this) {
            // Null-safe, so a callback that was already cleared is skipped and the screen still
            // finishes.
            mCallBack?.invoke(it)
            finish()
        }
    }

    override fun onSetClick() {
        findViewById<ImageButton>(R.id.act_scan_img_btn_light).setOnClickListener {
            // 打开/关闭手电筒
            findViewById<MyQrCodeScan>(R.id.act_scan_my_qr_code_scan).onOpenLight()
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<MyQrCodeScan>(R.id.act_scan_my_qr_code_scan).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MyQrCodeScan>(R.id.act_scan_my_qr_code_scan).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MyQrCodeScan>(R.id.act_scan_my_qr_code_scan).onDestroy()
        // The caller's callback is let go when the scan screen closes for good.
        if (isFinishing) mCallBack = null
    }

    override fun onGetContentViewLayoutId(): Int {
        return com.example.yiyuan.yiyuanjiuye.R.layout.activity_scan
    }
}
