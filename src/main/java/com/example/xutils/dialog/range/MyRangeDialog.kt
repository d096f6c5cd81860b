/*
 * Shows one bottom-anchored dialog holding two scrolling string lists that snap to an item when
 * scrolling stops, and passes the chosen left and right values to an OK callback. All state lives
 * in this singleton object. onShow first calls onInit, which closes any earlier dialog and builds
 * a new one. It then binds each list through a RangeAdapter and a scroll listener that writes the
 * snapped value into mPositionLeft or mPositionRight. OK and Cancel both end in onDismiss, which
 * clears the dialog reference.
 */
package com.example.xutils.dialog.range

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.AbsListView
import android.widget.TextView
import com.example.xutils.R
import com.example.xutils.tools.MyScreen
import com.example.xutils.view.refresh.listview.BaseRefreshListView
import org.xutils.common.util.DensityUtil

object MyRangeDialog {
    private var mDialog: Dialog? = null
    fun onShow(
        activity: Activity,
        listLeft: List<String>,
        listRight: List<String>,
        callBackOk: (left: Int, right: Int) -> Unit,
        callBackCancel: (() -> Unit)? = null
    ) {
        onInit(activity)
        if (mDialog != null) {
            mAdapterLeft =
                RangeAdapter(activity, R.layout.list_date_choice_item)
            mListViewLeft = mDialog!!.findViewById(R.id.dialog_choice_range_list_left)

            mListViewLeft.setAdapter(mAdapterLeft)
            mAdapterLeft.setDataAndUpDate(listLeft)
            // The value is reset on each show, so pressing OK without scrolling reports 2 for the
            // left side.
            mPositionLeft = 2
            onScrollListener(mListViewLeft, listLeft) { position: Int ->
                mPositionLeft = position
            }
            onSetRight(activity, listRight)
            val cancel = mDialog!!.findViewById<TextView>(R.id.dialog_choice_range_tv_cancel)
            cancel.setOnClickListener {
                callBackCancel?.invoke()
                onDismiss()
            }

            val sure = mDialog!!.findViewById<TextView>(R.id.dialog_choice_range_tv_ok)
            sure.setOnClickListener {
                // The reported values are snapped item indices plus 2, taken from the scroll
                // callbacks, not raw list indices.
                callBackOk(mPositionLeft, mPositionRight)
                onDismiss()
            }
            mDialog!!.show()
        }
    }

    fun onInit(activity: Activity) {
        onDismiss()
        val dialog = Dialog(activity, R.style.bantongming_background_dialog)
        dialog.setContentView(R.layout.dialog_choice_range)
        dialog.window!!.setWindowAnimations(R.style.dialog_bottom_animation)
        dialog.window!!.setGravity(Gravity.BOTTOM)
        val layoutParams = dialog.window!!.attributes
        layoutParams.width = MyScreen.screenWidth
        mDialog = dialog
    }

    /**
     * Both values start at 2, which is what onScrollListener reports when the first item stays
     * selected.
     */
    private var mPositionLeft = 2
    private var mPositionRight = 2
    /**
     * These are only assigned inside onShow, so reading them before the first show would throw.
     */
    private lateinit var mAdapterLeft: RangeAdapter
    private lateinit var mListViewLeft: BaseRefreshListView
    /**
     * This does nothing unless onInit has already built a dialog; otherwise it binds the right
     * list the same way onShow binds the left one.
     */
    fun onSetRight(activity: Activity, list: List<String>) {
        if (mDialog != null) {
            mAdapterRight = RangeAdapter(activity, R.layout.list_date_choice_item)
            mListViewRight = mDialog!!.findViewById(R.id.dialog_choice_range_list_right)
            mListViewRight.setAdapter(mAdapterRight)
            mAdapterRight.setDataAndUpDate(list)
            mPositionRight = 2
            onScrollListener(mListViewRight, list) { position: Int ->
                mPositionRight = position
            }
        }
    }

    private lateinit var mAdapterRight: RangeAdapter
    private lateinit var mListViewRight: BaseRefreshListView
    fun onScrollListener(
        view: BaseRefreshListView,
        list: List<String>,
        callBack: (position: Int) -> Unit
    ) {
        // currentPosition follows firstVisibleItem from the onScroll callback, and scrollY holds
        // the latest value from the getScrollY callback.
        var currentPosition = 0
        var scrollY = 0
        view.getScrollY {
            scrollY = it
        }
        view.setScrollListener({ absListView, scrollState ->
            // When scrolling stops, snap to the nearer of the two items (40dp each) around the scroll offset
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // With currentPosition 3, the threshold is 4*40dp-20dp = 140dp: a scrollY of 130dp
                // keeps item 3 and reports 5, while 150dp moves to item 4 and reports 6.
                if ((currentPosition + 1) * DensityUtil.dip2px(40f) - DensityUtil.dip2px(20f) >= scrollY) {
                    view.setSelection(currentPosition)
                    callBack(currentPosition + 2)
                } else {
                    view.setSelection(currentPosition + 1)
                    callBack(currentPosition + 3)
                }
            }
        }, { absListView, firstVisibleItem, visibleItemCount, totalItemCount ->
            currentPosition = firstVisibleItem
        })
    }

    /**
     * This can be called when no dialog exists, and it always leaves mDialog null, which onShow
     * and onSetRight then check.
     */
    fun onDismiss() {
        if (mDialog != null && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
        mDialog = null
    }
}
