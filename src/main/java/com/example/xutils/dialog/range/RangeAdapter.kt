/*
 * Shows each string in the adapter's data as the title text of one list row; MyRangeDialog fills
 * it through setDataAndUpDate for both of its lists.
 */
package com.example.xutils.dialog.range

import android.content.Context
import android.widget.TextView
import com.example.xutils.R
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder

class RangeAdapter(context: Context, layoutId: Int) :
    BaseCommonAdapter<String>(context, layoutId) {
    override fun convert(
        commonViewHolder: CommonViewHolder,
        data: String,
        payload: Any?,
        position: Int
    ) {
        // The payload and position are ignored, and each bind just overwrites the title text.
        val tvTitle: TextView =
            commonViewHolder.getView(R.id.list_dialog_choice_item_tv_title)
        tvTitle.text = data
    }
}
