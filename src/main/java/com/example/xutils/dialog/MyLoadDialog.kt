/*
 * Shows a loading dialog only when the wait lasts longer than a delay. onShow first tears down any
 * earlier dialog and timer. It then builds a fresh non-cancelable dialog through onInit, sets its
 * title and starts a background thread that sleeps for mLoadTime before showing the dialog on the
 * UI thread. onDismiss interrupts that thread, so dismissing before the delay ends means the
 * dialog never appears. The object holds one shared mDialog and mThread, so only one loading
 * dialog exists at a time.
 */
package com.example.xutils.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.KeyEvent
import android.widget.TextView
import com.example.xutils.R
import com.example.xutils.tools.MyLog
import kotlin.concurrent.thread

/**
 * 加载等待对话框
 */
object MyLoadDialog {
    /**
     * Delay in milliseconds; with the default 1000, a load that finishes within one second never
     * shows the dialog.
     */
    private var mLoadTime: Long = 1000 //加载等待框延迟显示时间
    private var mDialog: Dialog? = null
    private var mThread: Thread? = null

    fun setLoadTime(mLoadTime: Long) {
        this.mLoadTime = mLoadTime
    }

    fun onShow(activity: Activity, title: String, dismissCallBack: (() -> Unit)? = null) {
        try {
            onDismiss()
            onInit(activity, dismissCallBack)
            mDialog?.let {
                it.findViewById<TextView>(R.id.load_dialog_tv_title).text = title
            }

            // Created unstarted so the reference is stored before it runs, letting onDismiss
            // interrupt it.
            mThread = thread(start = false) {
                try {
                    Thread.sleep(mLoadTime)
                    activity.runOnUiThread {
                        // Reads the field when it runs, so a dialog already nulled by onDismiss is
                        // not shown.
                        mDialog?.show()
                    }
                } catch (e: Exception) {
                    // An interrupt during sleep lands here, which skips showing the dialog.
                    MyLog.e("MyLoadDialog显示Dialog线程终止")
                }
            }
            mThread!!.start()//启动延迟进度等待框线程

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onDismiss() {
        if (mThread != null) {
            mThread!!.interrupt()
        }
        mThread = null
        if (mDialog != null && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
        mDialog = null
    }

    fun onInit(activity: Activity, dismissCallBack: (() -> Unit)?) {
        mDialog = Dialog(activity, R.style.bantongming_background_dialog)
        val window = mDialog!!.window
        mDialog!!.setContentView(R.layout.load_dialog)
        // The system back cancel is blocked, so the key listener below is the only back handling.
        mDialog!!.setCancelable(false)
        window!!.setWindowAnimations(R.style.dialog_center_animation)
        window.setGravity(Gravity.CENTER)

        mDialog!!.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) { //返回键
                // Only ACTION_DOWN is handled, so the callback runs once per press rather than
                // again on key up.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    dismissCallBack?.invoke()
                    onDismiss()
                }
            }
            false
        }
    }

}
