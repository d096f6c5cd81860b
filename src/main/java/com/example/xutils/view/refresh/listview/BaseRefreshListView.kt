/*
 * Provides a ListView with no dividers, scroll bar or overscroll effect that tells the surrounding
 * layout when a pull may start. canRefresh is true when the first row is fully shown at the top,
 * and canLoadMore when the last row's bottom lies within the view; both are also true for an empty
 * list. The view also reports an estimated scroll offset through callBack, which getScrollY sets,
 * and wraps setOnScrollListener with lambdas.
 */
package com.example.xutils.view.refresh.listview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AbsListView
import android.widget.ListView

/**
 * @desc: 1、canRefresh,canLoadMore 处理上下拉刷新
 * @desc: 2、moveToTop() 处理往上移动  setScrollListener() 处理listView滑动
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

    /** listView滑动距离 */
    var callBack: ((Int) -> Unit)? = null

    /** 处理下拉刷新 */
    fun canRefresh(): Boolean {
        // With no items a refresh is always allowed; otherwise it is allowed only when item 0 is
        // visible and its top is not cut off.
        if (count != 0) {
            // 如果第一个可见项为第一项
            if (firstVisiblePosition == 0) {
                // 如果第一个完全显示
                val firstChild = getChildAt(0)
                return if (firstChild!!.top < 0) false else true
            }
        } else {
            return true
        }
        return false
    }

    /** 处理上拉加载 */
    fun canLoadMore(): Boolean {
        if (count == 0) {
            return true
        } else if (lastVisiblePosition == count - 1) {
            // Child indexes count from the first visible row, so the last row's child sits at
            // lastVisiblePosition minus firstVisiblePosition.
            val lastChild = getChildAt(lastVisiblePosition - firstVisiblePosition)
            if (lastChild != null) {
                val lastChildBottom = lastChild.bottom
                val listBottom = measuredHeight
                return if (lastChildBottom <= listBottom) true else false
            }
        }
        return false
    }

    /** 将ListView滚动指定距离 */
    fun moveToTop(height: Float) {
        // A positive height scrolls the list content upward by that many pixels.
        smoothScrollBy(height.toInt(), 0)
    }

    /** listView滑动距离 */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (callBack != null) {
            val firstChild = getChildAt(0) ?: return callBack!!.invoke(0)
            // The estimate assumes uniform row height: position 2 with 80-pixel rows and a top of
            // -10 gives 170.
            callBack!!.invoke(firstVisiblePosition * firstChild.height - firstChild.top)
        }
    }

    /** listView滑动距离 */
    fun getScrollY(scrollPx: (px: Int) -> Unit) {
        callBack = scrollPx
    }

    /** listView滑动监听 */
    inline fun setScrollListener(
        crossinline scrollStateChanged: (view: AbsListView, scrollState: Int) -> Unit,
        noinline onScroll: ((view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) -> Unit)?
    ) {
        // The lambdas are wrapped in an anonymous OnScrollListener that replaces any listener set
        // before; a null onScroll is skipped.
        this.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(
                absListView: AbsListView?,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                onScroll?.invoke(absListView!!, firstVisibleItem, visibleItemCount, totalItemCount)
            }

            override fun onScrollStateChanged(absListView: AbsListView?, scrollState: Int) {
                scrollStateChanged.invoke(absListView!!, scrollState)
            }
        })
    }

}
