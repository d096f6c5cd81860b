/*
 * GridView whose height grows to fit every row, for use inside a scrolling parent.
 */
package com.example.xutils.view

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

class MyGridView(context: Context, set: AttributeSet?) : GridView(context, set) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 使用新的参数调用父类的onMeasure，覆盖默认的高度
        val newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
            Integer.MAX_VALUE shr 2,
            MeasureSpec.AT_MOST
        )
        // The size is shifted right by 2 so it fits in the 30 bits a MeasureSpec leaves beside its
        // mode.
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }
}
