/*
 * Rows inflated from layoutId must contain list_dialog_choice_item_tv_title, because convert looks
 * that view up for each item. The extra and position arguments are ignored.
 */
package com.example.xutils.dialog.date

import android.content.Context
import android.widget.TextView
import com.example.xutils.R
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder

/**
 * 把字符串数据显示到列表项的标题上。
 */
class DateAdapter constructor(context: Context, layoutId: Int) : BaseCommonAdapter<String>(context, layoutId) {

    override fun convert(
        commonViewHolder: CommonViewHolder,
        data: String,
        extra: Any?,
        position: Int) {
        val title = commonViewHolder.getView<TextView>(R.id.list_dialog_choice_item_tv_title)
        title.text = data
    }


}
