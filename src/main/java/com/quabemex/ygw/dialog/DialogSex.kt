/*
 * Shows a centered, non-cancelable dialog with three buttons. Each button reports a code through
 * the callback: 1, 2, or 0 for cancel. Because back presses and outside taps cannot close it, the
 * user leaves it through one of the three buttons.
 */
package com.quabemex.ygw.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.TextView
import com.example.xutils.tools.MyScreen
import com.example.yiyuan.yiyuanjiuye.R

//更改性别
object DialogSex {
    private var mDialog : Dialog? = null

    private fun onInit(activity:Activity){
        mDialog = Dialog(activity, R.style.bantongming_background_dialog)
        mDialog!!.setContentView(R.layout.dialog_sex)
        mDialog!!.setCancelable(false)
        val window = mDialog!!.window
        window!!.setWindowAnimations(R.style.dialog_center_animation)
        window.setGravity(Gravity.CENTER)
        val attributes = window.attributes
        // The width uses integer arithmetic: a screen 1080 px wide gives a dialog 720 px wide.
        attributes.width = MyScreen.screenWidth * 2 / 3
    }

    fun onShow(activity:Activity,callBack:(Int)->Unit){
        onDismiss()
        onInit(activity)

        if (mDialog == null){
            return
        }

        mDialog!!.findViewById<TextView>(R.id.dialog_sex_tv_main).setOnClickListener {
            // The callback runs before onDismiss. If the callback reopens this same dialog, the
            // following onDismiss closes the new one straight away.
            callBack(1)

            onDismiss()
        }

        mDialog!!.findViewById<TextView>(R.id.dialog_sex_tv_girl).setOnClickListener {
            callBack(2)

            onDismiss()
        }

        mDialog!!.findViewById<TextView>(R.id.dialog_sex_tv_cancel).setOnClickListener {
            callBack(0)

            onDismiss()
        }

        mDialog!!.show()
    }

    fun onDismiss(){
        mDialog?.dismiss()
        mDialog = null
    }
}
