/*
 * Horizontally scrolling row of category labels in which one is highlighted at a time and its
 * categoryId is reported through a callback. onAddItem rebuilds the row from a list, highlights
 * the first label and reports its id at once. Later taps move the highlight and report the tapped
 * category.
 */
package com.quabemex.ygw.view.layout

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.xutils.tools.MyScreen
import com.quabemex.ygw.dataclass.ClassificationChild

class MyHorizontalScrollViewTable : HorizontalScrollView {
    lateinit var mLayout: LinearLayout
    /**
     * Index of the highlighted label; reset to 0 on each rebuild to match the first label being
     * drawn as selected.
     */
    private var mChoice = 0

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        this.mLayout = LinearLayout(context)
        mLayout.orientation = LinearLayout.HORIZONTAL
        addView(mLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun onAddItem(activity: Activity, list: List<ClassificationChild>, callBack: (Int) -> Unit) {
        mLayout.removeAllViews()
        this.mChoice = 0
        for ((i, child) in list.withIndex()) {
            val textView = TextView(context)
            textView.text = child.categoryName
            textView.textSize = 14.0f
            textView.setPadding(MyScreen.dip2px(18.0f), MyScreen.dip2px(16.0f), MyScreen.dip2px(18.0f), MyScreen.dip2px(16.0f))
            if (i == 0) {
                textView.setTextColor(Color.parseColor("#33B26C"))
            } else {
                textView.setTextColor(Color.parseColor("#2E2E2E"))
            }
            textView.setOnClickListener {
                // A tap on the selected label does nothing; otherwise every label is reset to the
                // normal colour before the tapped one is highlighted, and the callback receives
                // the categoryId rather than the index.
                if (i != this.mChoice) {
                    this.mChoice = i
                    for (index in 0 until mLayout.childCount) {
                        (mLayout.getChildAt(index) as TextView).setTextColor(Color.parseColor("#2E2E2E"))
                    }
                    (mLayout.getChildAt(i) as TextView).setTextColor(Color.parseColor("#33B26C"))
                    callBack(child.categoryId)
                }
            }
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(MyScreen.dip2px(10.0f), 0, 0, 0)
            mLayout.addView(textView, layoutParams)
            // Fires during the build for the first category only; an empty list adds no labels and
            // never calls back.
            if (i == 0) {
                callBack(child.categoryId)
            }
        }
    }
}
