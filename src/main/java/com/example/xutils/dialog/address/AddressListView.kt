/*
 * A ListView for address lists that hides its divider, scroll bar, overscroll glow and selector.
 * On every scroll change it reports an estimated vertical offset through one callback, and it can
 * forward scroll events to optional lambdas.
 */
package com.example.xutils.dialog.address

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AbsListView
import android.widget.ListView
import com.example.xutils.R

class AddressListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
) : ListView(context, attrs) {
    init {
        dividerHeight = 0
        isVerticalScrollBarEnabled = false
        overScrollMode = View.OVER_SCROLL_NEVER
        setSelector(R.color.transparent)
    }

    /**
     * Receives the estimated offset in pixels. It is set through onGetScrollY or directly, and
     * while it is null no offset is computed.
     */
    var callBack: ((Int) -> Unit)? = null

    /**
     * The passed coordinates are ignored, and the offset is rebuilt from the first visible child.
     * For example, with rows 100 px tall, firstVisiblePosition 3 and a child top of -40, the
     * offset is 40 + 300 = 340. The figure is exact only when every row has the first child's
     * height.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        callBack?.apply {

            val c = getChildAt(0) //获取当前可视条目中的第一个条目
            if (c == null) {
                //没有可见条目时，c为null
                this(0)
            } else {
                //计算出第一个条目的高度
                val itemHeight = c.height
                //取出当前滚动的Y轴坐标
                val scrolledY = -c.top + firstVisiblePosition * itemHeight
                //传递给调用者滚动了多远
                this(scrolledY)
            }
        }

    }

    //用于传递给调用者滚动了多远
    fun onGetScrollY(callBack: (Int) -> Unit) {
        this.callBack = callBack

    }

    //设置滚动状态，和滚动回调
    fun onSetscrollListener(
        scrollState: (view: AbsListView, scrollState: Int) -> Unit,
        scroll: ((view: AbsListView,
                  firstVisibleItem: Int,
                  visibleItemCount: Int,
                  totalItemCount: Int) -> Unit)?,
    ) {
        // Each call replaces the listener set by an earlier call, so only the latest lambdas run.
        // A null scroll lambda only skips onScroll.
        setOnScrollListener(object : OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                scroll?.invoke(view, firstVisibleItem, visibleItemCount, totalItemCount)


            }

            override fun onScrollStateChanged(view: AbsListView, state: Int) {
                scrollState(view, state)
            }
        })
    }

}
