/*
 * Provides a ListView with no dividers, scroll bar or overscroll effect that reports an estimated
 * scroll offset to callBack on every scroll change.
 */
package com.example.xutils.view.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ListView

/**
 * @desc: 1、callBack 回调得到滑动距离
 */
class BaseRefreshListView(
    context: Context?,
    attrs: AttributeSet?
) : ListView(context, attrs) {

    init {
        dividerHeight = 0              //去掉分割线
        isVerticalScrollBarEnabled = false
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    var callBack: ((Int) -> Unit)? = null

    /** listView滑动距离 */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (callBack != null) {
            val firstChild = getChildAt(0) ?: return callBack!!.invoke(0)
            // The estimate assumes every row has the first visible row's height: position 3 with
            // 100-pixel rows and a top of -20 gives 320.
            callBack!!.invoke(firstVisiblePosition * firstChild.height - firstChild.top)
        }
    }

}
