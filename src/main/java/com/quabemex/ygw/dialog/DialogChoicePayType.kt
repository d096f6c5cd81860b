/*
 * Shows a centered dialog with three text options and reports the tapped one to a callback as 0, 1
 * or 2. One Dialog is held in the object. onShow closes any earlier one, builds a new one through
 * onInit, wires the three clicks and then shows it. Each click calls back first and then
 * dismisses, which clears the stored reference.
 */
package com.quabemex.ygw.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.TextView

import com.example.xutils.tools.MyScreen
import com.example.yiyuan.yiyuanjiuye.R

object DialogChoicePayType {

    private var mDialog: Dialog? = null

    fun onInit(activity: Activity) {
        mDialog = Dialog(activity, R.style.bantongming_background_dialog)
        mDialog?.let {

            it.setContentView(R.layout.dialog_choice_pay_type)

            val window = it.window!!

            window.let {

                it.setWindowAnimations(R.style.dialog_center_animation)
                it.setGravity(Gravity.CENTER)

                val wlp = it.attributes
                // Multiplication runs before the integer division, so a 1080-pixel-wide screen
                // gives 1080 * 2 / 3 = 720.
                wlp.width = MyScreen.screenWidth * 2 / 3

            }

        }
    }

    fun onShow(activity: Activity, callBack: (Int) -> Unit) {
        // Closing first keeps a dialog from an earlier call from staying on screen, and makes the
        // listeners below bind only to the new dialog.
        onDismiss()

        onInit(activity)

        mDialog?.let {

            it.findViewById<TextView>(R.id.dialog_choice_pay_type_tv_wx).setOnClickListener {
                // The callback runs while the dialog is still open; onDismiss then closes it and
                // drops the reference.
                callBack(0)
                onDismiss()
            }

            it.findViewById<TextView>(R.id.dialog_choice_pay_type_tv_zfb).setOnClickListener {
                callBack(1)
                onDismiss()
            }

            it.findViewById<TextView>(R.id.dialog_choice_pay_type_tv_yue).setOnClickListener {
                callBack(2)
                onDismiss()
            }

            it.show()
        }
    }

    fun onDismiss() {
        mDialog?.let {
            it.dismiss()
        }

        mDialog = null
    }

}
