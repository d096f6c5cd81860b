/*
 * Lays out a list of text labels as selectable chips that wrap onto new rows, as a vertical stack
 * of horizontal rows. onAddItem builds one row at a time, measures each label at its natural size
 * and appends it to the last row until the running row width reaches maxWidth, then opens a new
 * row. Clicking a label calls onSetTvNormalStatus to reset every label, highlights the clicked one
 * and reports its index and text through the callback. The row width, the new-row flag and one
 * shared LayoutParams are fields reused across each onAddItem pass.
 */
package com.quabemex.ygw.view.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.xutils.tools.MyScreen

class MyLayoutLabel(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Running width of the current row, in pixels: each placed label adds its measured width plus
     * itemMargin.
     */
    private var mWidth = 0
    /**
     * One LayoutParams instance is shared by every label; onAddItem sets its right margin to
     * itemMargin before any label is added.
     */
    private val mParams = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
    )

    /**
     * An UNSPECIFIED spec lets measure report a label's natural width before it is attached, so
     * the row-fit test can use it.
     */
    private val mSpec = MeasureSpec.makeMeasureSpec(
            0,
            MeasureSpec.UNSPECIFIED
    )

    /**
     * When true, the next loop pass appends a new empty row before placing the label.
     */
    private var mIsNextLine = true

    init {
        orientation = VERTICAL
    }

    fun onAddItem(
            list: List<String>,
            selectedPosition: Int,
            normalColor: Int,
            selectedColor: Int,
            normalBg: Int,
            selectedBg: Int,
            maxWidth: Int,
            itemMargin: Int,
            callBack: (selectedPosition: Int, selectedText: String) -> Unit
    ) {
        // Resets the row state, so a second call starts a fresh row below any existing ones
        // instead of clearing them.
        mWidth = 0
        mIsNextLine = true
        mParams.setMargins(0, 0, itemMargin, 0)
        var i = 0
        val size = list.size
        while (i < size) {
            if (mIsNextLine) {
                mIsNextLine = false
                val ll = LinearLayout(context)
                ll.orientation = HORIZONTAL
                ll.setPadding(0, 0, 0, MyScreen.dip2px(2f))
                addView(
                        ll,
                        LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT
                        )
                )
            }
            val view = TextView(context).apply {
                // The index is stored in the tag so the click listener can recover this label's
                // position later.
                tag = i
                if (selectedPosition == i) {
                    setTextColor(selectedColor)
                    setBackgroundResource(selectedBg)
                } else {
                    setTextColor(normalColor)
                    setBackgroundResource(normalBg)
                }
                text = list[i]
                setPadding(
                        MyScreen.dip2px(10f), MyScreen.dip2px(4f),
                        MyScreen.dip2px(10f), MyScreen.dip2px(4f)
                )
                measure(mSpec, mSpec)
            }

            view.setOnClickListener {
                onSetTvNormalStatus(normalColor, normalBg)
                view.setTextColor(selectedColor)
                view.setBackgroundResource(selectedBg)
                // Reads the index back from the tag set above and uses it to look up the label's
                // text in the same list.
                val position = view.tag.toString().toInt()
                callBack(position, list[position])
            }

            // An item always goes into an empty row, even if it is wider than maxWidth
            if (mWidth == 0 || mWidth + view.measuredWidth + itemMargin * 2 < maxWidth) {
                // The last child is always the row opened most recently by this loop.
                val row = getChildAt(childCount - 1) as LinearLayout
                row.addView(view, mParams)
                mWidth += view.measuredWidth + itemMargin
            } else {
                // Row is full: start a new row and retry the same item
                mIsNextLine = true
                mWidth = 0
                // Undoes the increment below so the same label is tried again in the new row;
                // because an empty row always accepts a label, the loop still moves forward.
                i--
            }
            ++i
        }
    }

    /**
     * Every direct child must be a LinearLayout row holding only TextViews, as onAddItem builds
     * them; any other child fails the casts.
     */
    fun onSetTvNormalStatus(normalColor: Int, normalBg: Int) {
        for (i in 0 until childCount) {
            val row = getChildAt(i) as LinearLayout
            for (j in 0 until row.childCount) {
                val label = row.getChildAt(j) as TextView
                label.setBackgroundResource(normalBg)
                label.setTextColor(normalColor)
            }
        }
    }
}
