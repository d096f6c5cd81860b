/*
 * Shows a centered dialog with a title, a message and one OK button. Each onShow closes any
 * earlier instance and builds a fresh one. Pressing OK runs the callback first and then closes the
 * dialog.
 */
package com.quabemex.ygw.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.TextView
import com.example.xutils.tools.MyScreen
import com.example.yiyuan.yiyuanjiuye.R

object DialogSystemMessage {
    private var mDialog : Dialog? = null

    private fun onInit(activity:Activity){
        mDialog = Dialog(activity, R.style.bantongming_background_dialog)
        mDialog!!.setContentView(R.layout.dialog_system_message)
        // Because the dialog is not cancelable, back presses and outside taps cannot close it
        // without the callback.
        mDialog!!.setCancelable(false)
        val window = mDialog!!.window
        window!!.setWindowAnimations(R.style.dialog_center_animation)
        window.setGravity(Gravity.CENTER)
        val attributes = window.attributes
        // Both the width and the height are three quarters of the screen: a 1080 x 1920 px screen
        // gives an 810 x 1440 px dialog.
        attributes.width = MyScreen.screenWidth * 3/ 4
        window.attributes.height = MyScreen.screenHeight * 3 / 4
    }

    fun onShow(activity : Activity,title:String,content:String,callBack : () -> Unit){
        onDismiss()
        onInit(activity)

        if (mDialog == null){
            return
        }

        mDialog!!.findViewById<TextView>(R.id.dialog_system_message_tv_title).text = title
        mDialog!!.findViewById<TextView>(R.id.dialog_system_message_tv_content).text = content

        mDialog!!.findViewById<TextView>(R.id.dialog_system_message_tv_ok).setOnClickListener {
            callBack()
            onDismiss()
        }

        mDialog!!.show()
    }

    fun onDismiss(){
        mDialog?.dismiss()
        mDialog = null
    }
}
