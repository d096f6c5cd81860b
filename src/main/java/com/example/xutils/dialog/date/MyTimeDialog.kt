/*
 * Shows a modal, centred time picker with two scrolling lists, hours 0–23 and zero-padded minutes
 * 00–59, and reports the chosen pair through a callback. onShow calls onInit to build a fresh
 * dialog, fills the hour list itself, then hands the minute list to onFenZhong, which needs
 * mDialog already set. When scrolling stops, each list snaps to a row and writes its value into
 * mHour or mMinute. The OK button passes those fields to clickOk. Because the state sits in a
 * singleton, only one picker exists at a time and each new call replaces the old one.
 */
package com.example.xutils.dialog.date

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.AbsListView
import android.widget.TextView
import com.example.xutils.R
import com.example.xutils.view.refresh.listview.BaseRefreshListView
import org.xutils.common.util.DensityUtil

object MyTimeDialog {

    /**
     * The only live dialog, replaced by onInit and cleared by onDismiss.
     */
    private var mDialog: Dialog? = null
    /**
     * Last snapped hour, read when OK is tapped; it is reset on each onShow, not on dismiss.
     */
    private var mHour = 0
    private var mMinute = 0

    /**
     * 初始化
     * @param context Context
     */
    fun onInit(context: Context, width: Int) {
        // Closes any earlier picker first, so a second call never leaves two dialogs open.
        onDismiss()
        mDialog = Dialog(context, R.style.bantongming_background_dialog).apply {
            setContentView(R.layout.dialog_time)
            setCancelable(false)
            val dialogWindow = window!!
            val lp = dialogWindow.attributes
            // A width of 0 means screen width minus 60dp, e.g. a 1080px screen at density 3 gives
            // 1080 − 180 = 900px; any other value is taken as pixels.
            lp.width = if (width == 0) {
                DensityUtil.getScreenWidth() - DensityUtil.dip2px(60f)
            } else {
                width
            }
            dialogWindow.attributes = lp
            dialogWindow.setWindowAnimations(R.style.dialog_center_animation)
            dialogWindow.setGravity(Gravity.CENTER)//居中显示
        }
    }

    fun onShow(
        context: Context,
        hour: Int = 0,
        minute: Int = 0,
        clickOk: (hour: Int, minute: Int) -> Unit,
        clickCancel: (() -> Unit)? = null,
        width: Int = 0
    ) {
        // Always builds a new dialog, so the isShowing check below normally passes.
        onInit(context, width)
        mDialog?.let { dialog ->
            if (!dialog.isShowing) {
                val dateAdapter = DateAdapter(context, R.layout.list_date_choice_item)
                val lv_xiaoshi = dialog.findViewById<BaseRefreshListView>(R.id.dialogShiJianListViewXiaoShi).apply {
                    adapter = dateAdapter
                }
                ArrayList<String>().apply {
                    for (i in 0..23) {
                        add(i.toString())
                    }
                    // Two blank rows at each end shift every value by two: hour h sits at index h
                    // + 2, e.g. "0" at index 2 and "23" at index 25.
                    add(0, "")
                    add(0, "")
                    add("")
                    add("")
                    dateAdapter.setDataAndUpDate(this)
                    var listViewY = 0
                    // Keeps the latest scroll offset reported by the list for the snap test below.
                    lv_xiaoshi.getScrollY {
                        listViewY = it
                    }
                    var position = 0
                    lv_xiaoshi.setScrollListener({ view, scrollState ->
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // Rows are 40dp high, so this compares the offset with the middle of
                            // the top visible row. With position 3 the limit is 4×40 − 20 = 140dp
                            // in pixels. At or below it, the list snaps to row 3 and the hour
                            // becomes list[5] = 3; beyond it, to row 4 and hour 4.
                            if ((position + 1) * DensityUtil.dip2px(40f) - DensityUtil.dip2px(20f) >= listViewY) {
                                lv_xiaoshi.setSelection(position)
                                mHour = this[position + 2].toInt()
                            } else {
                                lv_xiaoshi.setSelection(position + 1)
                                mHour = this[position + 3].toInt()
                            }
                        }
                    }) { view, firstVisibleItem, visibleItemCount, totalItemCount ->
                        position = firstVisibleItem
                    }
                    // Default before any scrolling is the first real value, 0.
                    mHour = this[2].toInt()
                    if (hour >= 0) {
                        // Selecting row hour pairs it with index hour + 2, e.g. hour 9 reads
                        // list[11] = "9".
                        lv_xiaoshi.setSelection(hour)
                        mHour = this[hour + 2].toInt()
                    } else {
                        mHour = this[hour + 3].toInt()
                    }
                }
                // Must run after onInit, since it reads mDialog with !!.
                onFenZhong(context, minute)
                //取消
                dialog.findViewById<TextView>(R.id.dialogShiJianTvCancel).setOnClickListener {
                    // Callback runs before the dialog is closed and its reference dropped.
                    clickCancel?.invoke()
                    onDismiss()
                }
                //保存
                dialog.findViewById<TextView>(R.id.dialogShiJianTvOk).setOnClickListener {
                    // Passes whatever the snap listeners last stored, or the defaults set above if
                    // nothing was scrolled.
                    clickOk.invoke(mHour, mMinute)
                    onDismiss()
                }
                dialog.show()
            }
        }
    }

    fun onFenZhong(context: Context, minute: Int) {
        val dateAdapter = DateAdapter(context, R.layout.list_date_choice_item)
        val lv_fenzhong = mDialog!!.findViewById<BaseRefreshListView>(R.id.dialogShiJianListViewFenZhong).apply {
            adapter = dateAdapter
        }
        ArrayList<String>().apply {
            for (i in 0..59) {
                // Values below 10 get a leading zero, e.g. "05"; toInt still reads it as 5.
                if (i < 10) {
                    add("0${i}")
                } else {
                    add(i.toString())
                }
            }
            add(0, "")
            add(0, "")
            add("")
            add("")
            dateAdapter.setDataAndUpDate(this)
            var listViewY = 0
            lv_fenzhong.getScrollY {
                listViewY = it
            }
            var position = 0
            lv_fenzhong.setScrollListener({ view, scrollState ->
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if ((position + 1) * DensityUtil.dip2px(40f) - DensityUtil.dip2px(20f) >= listViewY) {
                        lv_fenzhong.setSelection(position)
                        mMinute = this[position + 2].toInt()
                    } else {
                        lv_fenzhong.setSelection(position + 1)
                        mMinute = this[position + 3].toInt()
                    }
                }
            }) { view, firstVisibleItem, visibleItemCount, totalItemCount ->
                position = firstVisibleItem
            }
            mMinute = this[2].toInt()
            // A minute of 0 keeps the default 0 without calling setSelection.
            if (minute > 0) {
                lv_fenzhong.setSelection(minute)
                mMinute = this[minute + 2].toInt()
            }
        }
    }

    fun onDismiss() {
        mDialog?.let {
            // Only a showing dialog is dismissed; with none, just the reference is cleared.
            if (it.isShowing) {
                it.dismiss()
            }
        }
        // The closed dialog is dropped, so it no longer holds the Activity.
        mDialog = null
    }

}
