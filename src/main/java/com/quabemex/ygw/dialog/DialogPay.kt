/*
 * Shows a bottom-anchored, non-cancellable payment sheet with the price, a description, an
 * optional payment-method picker and a twelve-key keypad whose keys feed a shared password buffer.
 * Each call to onShow first dismisses any earlier dialog, rebuilds it through onInit and clears
 * the buffer, so the object holds at most one live dialog. Key taps change mListPassword, and
 * setPasswordShow then redraws the six masking boxes from its size. On the sixth digit the chosen
 * pay type and the joined password go to the callback and the sheet closes, while picking WeChat
 * or Alipay reports an empty password at once.
 */
package com.quabemex.ygw.dialog

import android.app.Activity
import android.app.Dialog
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView
import com.example.xutils.tools.MyDrawable
import com.example.xutils.tools.MyLog
import com.example.xutils.tools.MyScreen
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.tools.onFormat

/**
 * 支付弹出窗口
 */
object DialogPay {

    /**
     * The one live dialog; it is null before onInit and after onDismiss, and onShow returns early
     * if it is still null.
     */
    private var mDialog: Dialog? = null

    /**
     * Digits typed so far, one per entry; cleared on each onShow and never more than six, because
     * the sixth entry submits and closes the sheet.
     */
    private val mListPassword = arrayListOf<String>()

    /**
     * Keypad labels by grid position: index 9 is a blank key and index 11 is the delete key, both
     * empty here and told apart only by position in the adapter and the click listener.
     */
    private val mListNumber = arrayListOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "")

    /**
     * Creates and stores the dialog at the bottom of the screen, sized to the full screen width
     * and height, and back presses cannot close it; onShow calls this right after onDismiss so the
     * previous dialog is closed first.
     */
    fun onInit(act: Activity) {
        val dialog = Dialog(act, R.style.bantongming_background_dialog)
        mDialog = dialog
        dialog.setContentView(R.layout.dialog_pay)
        dialog.setCancelable(false)
        val window = dialog.window!!
        window.setWindowAnimations(R.style.dialog_bottom_animation)
        window.setGravity(Gravity.BOTTOM)
        window.attributes.width = MyScreen.screenWidth
        window.attributes.height = MyScreen.screenHeight
    }

    fun onShow(activity: Activity, price: Float, info: String, isThirdParty: Boolean, callBack: (Int, String) -> Unit) {
        onDismiss()
        onInit(activity)
        // If no dialog was stored, nothing is shown and the callback is never called.
        val dialog = mDialog ?: return
        mListPassword.clear()
        val tvs = arrayOf(
            dialog.findViewById<TextView>(R.id.dialog_pay_tv_password_1),
            dialog.findViewById<TextView>(R.id.dialog_pay_tv_password_2),
            dialog.findViewById<TextView>(R.id.dialog_pay_tv_password_3),
            dialog.findViewById<TextView>(R.id.dialog_pay_tv_password_4),
            dialog.findViewById<TextView>(R.id.dialog_pay_tv_password_5),
            dialog.findViewById<TextView>(R.id.dialog_pay_tv_password_6)
        )
        // The buffer was just cleared, so this hides all six boxes.
        setPasswordShow(tvs)
        dialog.findViewById<ImageButton>(R.id.dialog_pay_img_btn_close).setOnClickListener { onDismiss() }
        MyLog.i("price = $price")
        // The currency sign is shrunk by three nested small tags, and the amount text comes from
        // onFormat(2, false).
        dialog.findViewById<TextView>(R.id.dialog_pay_tv_price).text = Html.fromHtml(
            "<small><small><small>¥</small></small></small>"
                    + price.onFormat(2, false))
        dialog.findViewById<TextView>(R.id.dialog_pay_tv_price_tv_info).text = info
        // 默认余额支付
        var payType = 2
        // Without third-party payment the type row gets no listener and payType stays 2.
        if (isThirdParty) {
            dialog.findViewById<TextView>(R.id.dialog_pay_tv_pay_type_title).setOnClickListener {
                DialogChoicePayType.onShow(activity) {
                    payType = it
                    val tv = dialog.findViewById<TextView>(R.id.dialog_pay_tv_pay_type_content)
                    when (payType) {
                        0 -> {
                            // 微信
                            tv.text = "微信支付"
                            MyDrawable.setDrawable(activity, tv, R.mipmap.pay_wx, 0)
                            // Third-party payment skips the password: the callback gets type 0
                            // with an empty string, then the sheet closes.
                            callBack(payType, "")
                            onDismiss()
                        }
                        1 -> {
                            // 支付宝
                            tv.text = "支付宝支付"
                            MyDrawable.setDrawable(activity, tv, R.mipmap.pay_zfb, 0)
                            // Same as WeChat: type 1 with an empty password, then close.
                            callBack(payType, "")
                            onDismiss()
                        }
                        2 -> {
                            // 余额支付
                            tv.text = "余额支付"
                            // Balance keeps the sheet open, so the user still has to type the
                            // password.
                            MyDrawable.setDrawable(activity, tv, R.mipmap.pay_ye, 0)
                        }
                    }
                }
            }
        }
        // 设置Grid View
        val gridView = dialog.findViewById<GridView>(R.id.dialog_pay_grid_view)
        val adapter = object : BaseCommonAdapter<String>(gridView.context, R.layout.grid_dialog_pay_item) {
            // Keys are drawn by position rather than by label, since positions 9 and 11 both hold
            // empty strings: 11 gets the delete icon and 9 stays blank.
            override fun convert(holder: CommonViewHolder, item: String, arg: Any?, position: Int) {
                when (position) {
                    11 -> {
                        // 清除
                        holder.getView<TextView>(R.id.grid_dialog_pay_item_tv_title).apply {
                            text = ""
                            MyDrawable.setDrawable(activity, this, R.mipmap.delete_left, 0)
                        }
                    }
                    9 -> {
                        holder.getView<TextView>(R.id.grid_dialog_pay_item_tv_title).text = ""
                    }
                    else -> {
                        holder.getView<TextView>(R.id.grid_dialog_pay_item_tv_title).text = item
                    }
                }
            }
        }
        adapter.setDataAndUpDate(mListNumber)
        // Position decides the action: 11 removes the last digit and does nothing when the buffer
        // is empty, 9 does nothing, and any other key appends its label taken from the adapter.
        gridView.setOnItemClickListener { parent, view, position, id ->
            when (position) {
                11 -> {
                    // 删除
                    if (mListPassword.isNotEmpty()) {
                        mListPassword.removeAt(mListPassword.lastIndex)
                    }
                    setPasswordShow(tvs)
                }
                9 -> {
                    // 空
                }
                else -> {
                    // 数字
                    val item = parent.getItemAtPosition(position) as String
                    mListPassword.add(item)
                    setPasswordShow(tvs)
                    // E.g. after taps 1,2,3,4,5,6 the buffer holds six entries and the callback
                    // receives payType and "123456"; dismissing then drops the dialog, so no
                    // seventh digit can be added.
                    if (mListPassword.size == 6) {
                        val password = StringBuffer()
                        for (s in mListPassword) {
                            password.append(s)
                        }
                        callBack(payType, password.toString())
                        onDismiss()
                    }
                }
            }
        }
        gridView.adapter = adapter
        dialog.show()
    }

    fun onDismiss() {
        mDialog?.dismiss()
        mDialog = null
    }

    /**
     * Makes the first N boxes visible, N being the buffer size, and hides the rest; e.g. three
     * digits show boxes 1 to 3. The buffer must not grow past the six boxes.
     */
    fun setPasswordShow(tvs: Array<TextView>) {
        for (tv in tvs) {
            tv.visibility = View.INVISIBLE
        }
        for ((position, s) in mListPassword.withIndex()) {
            tvs[position].visibility = View.VISIBLE
        }
    }
}
