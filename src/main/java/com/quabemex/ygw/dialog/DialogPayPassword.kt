/*
 * Shows a bottom-anchored, non-cancellable dialog for entering a six-digit pay password, with a
 * close button, a link to UpdatePayPasswordActivity and a twelve-key grid. Each slot pairs a
 * masking TextView with its digit, and mPosition holds the index of the last filled slot. Digit
 * taps fill the next slot with a dot, delete clears the current slot and steps back, and once no
 * slot is blank the digits are joined, passed to the callback and the dialog closes. onShow always
 * dismisses and rebuilds the dialog first, so only one exists at a time.
 */
package com.quabemex.ygw.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView
import com.example.xutils.tools.MyScreen
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.view.activity.mine.set.UpdatePayPasswordActivity
import com.quabemex.ygw.view.adapter.AdpDialogPayPassword

/**
 * 输入支付密码 弹出框
 */
object DialogPayPassword {

    private var mDialog: Dialog? = null

    /**
     * Key labels by grid position; index 9 is blank and index 11 is the delete key, matched by
     * position in the click listener.
     */
    private val mAry = arrayListOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除")

    /**
     * Like DialogPay.onInit, except that only the width is set to the screen width.
     */
    fun onInit(act: Activity) {
        val dialog = Dialog(act, R.style.bantongming_background_dialog)
        mDialog = dialog
        dialog.setContentView(R.layout.dialog_pay_password)
        dialog.setCancelable(false)
        val window = dialog.window!!
        window.setWindowAnimations(R.style.dialog_bottom_animation)
        window.setGravity(Gravity.BOTTOM)
        window.attributes.width = MyScreen.screenWidth
    }

    /**
     * Index of the last filled slot, -1 when none is filled; reset in each onShow.
     */
    private var mPosition = -1

    fun onShow(activity: Activity, callBack: (String) -> Unit) {
        onDismiss()
        onInit(activity)
        val dialog = mDialog ?: return
        mPosition = -1
        val listTv = arrayListOf(
            TvAndPayPassword(dialog.findViewById(R.id.dialog_pay_password_tv_1), ""),
            TvAndPayPassword(dialog.findViewById(R.id.dialog_pay_password_tv_2), ""),
            TvAndPayPassword(dialog.findViewById(R.id.dialog_pay_password_tv_3), ""),
            TvAndPayPassword(dialog.findViewById(R.id.dialog_pay_password_tv_4), ""),
            TvAndPayPassword(dialog.findViewById(R.id.dialog_pay_password_tv_5), ""),
            TvAndPayPassword(dialog.findViewById(R.id.dialog_pay_password_tv_6), "")
        )
        dialog.findViewById<ImageButton>(R.id.dialog_pay_password_img_btn_close).setOnClickListener {
            // 关闭
            onDismiss()
        }
        dialog.findViewById<TextView>(R.id.dialog_pay_password_tv_forget_password).setOnClickListener {
            UpdatePayPasswordActivity.onStart(activity)
        }
        dialog.findViewById<GridView>(R.id.dialog_pay_password_tv_grid_view).run {
            adapter = AdpDialogPayPassword(activity, R.layout.grid_dialog_pay_password_item, mAry)
            setOnItemClickListener { parent, view, position, id ->
                when (position) {
                    11 -> {
                        // 删除
                        if (mPosition > -1) {
                            listTv[mPosition].tv.text = ""
                            listTv[mPosition].value = ""
                            mPosition--
                        }
                    }
                    9 -> {
                        // 空
                    }
                    else -> {
                        // 数字
                        listTv[++mPosition].value = mAry[position]
                        listTv[mPosition].tv.text = "·"
                        // Submits once all six values are non-blank, e.g. digits 9,8,7,6,5,4 give
                        // "987654"; the dismissal stops a seventh tap from indexing past slot 5.
                        if (!listTv.any { it.value.isBlank() }) {
                            val ret = StringBuffer()
                            for (tv in listTv) {
                                ret.append(tv.value)
                            }
                            callBack(ret.toString())
                            onDismiss()
                        }
                    }
                }
            }
        }
        dialog.show()
    }

    /**
     * Pairs a masking TextView with the digit it stands for; value stays an empty string while the
     * slot is unfilled.
     */
    data class TvAndPayPassword(val tv: TextView, var value: String)

    /**
     * Closes and forgets the dialog; it does nothing when no dialog exists.
     */
    fun onDismiss() {
        mDialog?.dismiss()
        mDialog = null
    }
}
