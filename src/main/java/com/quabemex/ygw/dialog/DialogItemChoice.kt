/*
 * Shows a centered list of strings that the user cannot dismiss with the back key, and passes the
 * tapped row's position to a callback. onShow closes any earlier dialog and builds a new one
 * through onInit, sized to half the screen each way. It then adds one TextView per string to the
 * layout's LinearLayout, each with its index captured. Tapping a row calls back and dismisses. The
 * cancel view only dismisses and gives no callback. An empty list leaves just the cancel view.
 */
package com.quabemex.ygw.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.example.xutils.tools.MyScreen
import com.example.yiyuan.yiyuanjiuye.R

object DialogItemChoice {

    private var mDialog: Dialog? = null

    fun onInit(activity: Activity) {
        mDialog = Dialog(activity, R.style.bantongming_background_dialog)

        mDialog?.let {
            it.setContentView(R.layout.dialog_item_choice)

            // Back presses and outside taps do not close it, so the only exits are a row or the
            // cancel view, both of which go through onDismiss.
            it.setCancelable(false)

            val window = it.window!!

            window.let {

                it.setWindowAnimations(R.style.dialog_center_animation)

                it.setGravity(Gravity.CENTER)

                val wlp = it.attributes

                wlp.width = MyScreen.screenWidth / 2
                // Integer halves; for example, a 1080 by 1920 screen gives 540 by 960.
                wlp.height = MyScreen.screenHeight / 2

            }

        }

    }

    fun onShow(activity: Activity, list: List<String>, callBack: (Int) -> Unit) {
        onDismiss()

        onInit(activity)

        mDialog?.let {

            val linearLayout = it.findViewById<LinearLayout>(R.id.dialog_item_choice_linear_layout)
            // Removes any children the layout itself defines, so the container holds only the rows
            // built below.
            linearLayout.removeAllViews()

            list.forEachIndexed { index, string ->
                val tv = TextView(activity)

                tv.text = string
                tv.setTextColor(Color.BLACK)
                tv.setPadding(MyScreen.dip2px(10f), MyScreen.dip2px(10f), MyScreen.dip2px(10f), MyScreen.dip2px(10f))

                tv.setOnClickListener {
                    // index is the string's position in list; for ["a", "b"], tapping "b" passes
                    // 1.
                    callBack.invoke(index)
                    onDismiss()
                }

                linearLayout.addView(tv)

            }

            // The caller gets no callback when the user cancels.
            it.findViewById<TextView>(R.id.dialog_item_choice_btn_cancel).setOnClickListener { onDismiss() }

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
