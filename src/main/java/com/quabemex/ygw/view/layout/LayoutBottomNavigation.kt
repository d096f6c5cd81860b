/*
 * Horizontal bottom bar that turns each BottomItem into an equal-width text tab with a compound
 * icon and keeps one tab highlighted. onInitView must run first: it stores the items, both colours
 * and the starting index, then adds the tabs. A tab's click asks the caller's callback and calls
 * selectItem only when it returns true. selectItem restyles just the old and new tabs by child
 * index, so child order must match mList.
 */
package com.quabemex.ygw.view.layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.example.xutils.tools.MyDrawable
import com.example.xutils.tools.MyScreen

class LayoutBottomNavigation(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val mList = ArrayList<BottomItem>()
    private var mPosition: Int = 0
    private var mTvColorNormal: Int = 0
    private var mTvColorSelect = 0

    init {
        orientation = HORIZONTAL
    }

    /**
     * The two icons are handed to MyDrawable.setDrawable for the normal and selected looks; title
     * is the tab text.
     */
    data class BottomItem(var iconNormal: Int, var iconSelect: Int, var title: String)

    fun onInitView(list: List<BottomItem>, position: Int, colorNormal: Int, colorSelect: Int, callBack: (Int) -> Boolean) {
        mList.clear()
        mList.addAll(list)
        mTvColorNormal = colorNormal
        mTvColorSelect = colorSelect
        mPosition = position
        for ((index, item) in this.mList.withIndex()) {
            val textView = TextView(context)
            textView.textSize = 13.0f
            textView.gravity = Gravity.CENTER
            textView.text = item.title
            textView.setPadding(0, MyScreen.dip2px(8.0f), 0, MyScreen.dip2px(8.0f))
            if (index == position) {
                textView.setTextColor(this.mTvColorSelect)
                MyDrawable.setDrawable(textView.context, textView, item.iconSelect, 1)
            } else {
                textView.setTextColor(this.mTvColorNormal)
                MyDrawable.setDrawable(textView.context, textView, item.iconNormal, 1)
            }
            textView.setOnClickListener {
                // The callback decides whether the tap switches the selection
                if (callBack(index)) {
                    selectItem(index)
                }
            }
            // Width MATCH_PARENT with weight 1 splits the bar evenly among the items.
            addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f))
        }
    }

    fun selectItem(position: Int) {
        // Indices past the end and the tab already selected are ignored; with three tabs and 0
        // selected, selectItem(3) and selectItem(0) change nothing.
        if (position >= mList.size || position == this.mPosition) {
            return
        }
        val textView = getChildAt(this.mPosition) as TextView
        textView.setTextColor(this.mTvColorNormal)
        MyDrawable.setDrawable(textView.context, textView, mList[this.mPosition].iconNormal, 1)
        val selectedTextView = getChildAt(position) as TextView
        selectedTextView.setTextColor(this.mTvColorSelect)
        MyDrawable.setDrawable(selectedTextView.context, selectedTextView, mList[position].iconSelect, 1)
        // Stored last so the next call knows which tab to restore to the normal look.
        this.mPosition = position
    }
}
