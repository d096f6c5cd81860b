/*
 * Shows one confirmation dialog with a title, content, an OK button and an optional cancel button.
 * onShow calls onInit, which dismisses any dialog still open, builds a new one and sets its width.
 * onShow then fills in the texts, wires each button to run its callback and then dismiss, and
 * shows the dialog. Only the latest dialog is kept in mDialog.
 */
package com.example.xutils.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.example.xutils.R
import com.example.xutils.tools.MyScreen

/**
 * CustomDialog标题显示
 */
object MyTitleDialog {
    /**
     * The current dialog, or null when none is showing.
     */
    private var mDialog: Dialog? = null

    //显示对话框
    fun onShow(
        context: Context,
        strTitle: String? = "",
        strContent: String,
        showCancelBtn: Boolean = false,
        cancelClickBack: (() -> Unit)? = null,
        okClickBack: (() -> Unit)? = null,
        width: Int = 0
    ) {
        onInit(context, width)

        mDialog?.let {
            // A null or blank title leaves the layout's own title text in place.
            if (!strTitle.isNullOrBlank()) {
                it.findViewById<TextView>(R.id.title_dialog_tv_title).text = strTitle
            }
            it.findViewById<TextView>(R.id.title_dialog_tv_content).text = strContent

            // The divider line is shown or hidden together with the cancel button.
            if (showCancelBtn) {
                it.findViewById<TextView>(R.id.title_dialog_tv_line).visibility = View.VISIBLE
                it.findViewById<TextView>(R.id.title_dialog_tv_cancel).visibility = View.VISIBLE
                it.findViewById<TextView>(R.id.title_dialog_tv_cancel).setOnClickListener {
                    cancelClickBack?.invoke()
                    onDismiss()
                }
            } else {
                it.findViewById<TextView>(R.id.title_dialog_tv_line).visibility = View.GONE
                it.findViewById<TextView>(R.id.title_dialog_tv_cancel).visibility = View.GONE
            }
            // The OK button is always wired, even when no callback is given.
            it.findViewById<TextView>(R.id.title_dialog_tv_ok).setOnClickListener {
                okClickBack?.invoke()
                onDismiss()
            }

            it.show()
        }
    }

    //关闭对话框
    fun onDismiss() {
        if (mDialog != null && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
        mDialog = null
    }

    //初始化
    fun onInit(context: Context, width: Int) {
        // Replaces any dialog still open, so repeated calls never stack dialogs.
        onDismiss()

        mDialog = Dialog(context, R.style.bantongming_background_dialog)
        val window = mDialog!!.window
        mDialog!!.setContentView(R.layout.title_dialog)
        mDialog!!.setCancelable(false)

        //设置进入退出动画
        window!!.setWindowAnimations(R.style.dialog_center_animation)
        //设置dialog大小,位置
        window.setGravity(Gravity.CENTER)
        // A width of 0 selects the default, which is the screen width minus a 60dp margin. For
        // example, a 1080px screen where 60dp converts to 180px gives a 900px-wide dialog.
        if (width == 0) {
            window.attributes.width = MyScreen.screenWidth - MyScreen.dip2px(60f)
        } else {
            window.attributes.width = width
        }

    }

}
