/*
 * Shows a dialog with a web page of the privacy agreement and two buttons. Each onShow closes any
 * earlier instance and builds a fresh one. Only the confirm button runs the callback, and both
 * buttons close the dialog.
 */
package com.quabemex.ygw.dialog

import android.app.Activity
import android.app.Dialog
import android.webkit.WebView
import android.widget.TextView
import com.example.xutils.tools.MyScreen
import com.example.yiyuan.yiyuanjiuye.R

object DialogPrivacyAgreement {
    private var mDialog : Dialog? = null

    fun onInit(act : Activity){
        mDialog = Dialog(act, R.style.bantongming_background_dialog)
        mDialog!!.setContentView(R.layout.dialog_privacy_agreement)
        // Because the dialog is not cancelable, back presses and outside taps do not close it, so
        // it can only be left through its two buttons.
        mDialog!!.setCancelable(false)

        val window = mDialog!!.window
        // The width leaves 60dp of margin in total, and the height is two thirds of the screen: a
        // 1920 px tall screen gives 1280 px.
        window!!.attributes.width = MyScreen.screenWidth - MyScreen.dip2px(60F)
        window.attributes.height = MyScreen.screenHeight * 2/3
    }

    fun onShow(activity : Activity,callBack:()->Unit){
        onDismiss()
        onInit(activity)

        if (mDialog == null){
            return
        }

        mDialog!!.findViewById<WebView>(R.id.dialog_privacy_agreement_web_view).loadUrl("https://www.app.example/policy.html")

        mDialog!!.findViewById<TextView>(R.id.dialog_privacy_agreement_tv_ok).setOnClickListener {
            callBack()

            onDismiss()
        }

        mDialog!!.findViewById<TextView>(R.id.dialog_privacy_agreement_tv_cancel).setOnClickListener {
            onDismiss()
        }

        mDialog!!.show()
    }

    fun onDismiss(){
        mDialog?.dismiss()
        mDialog = null
    }
}
