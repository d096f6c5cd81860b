/*
 * Draws the left category list with one row marked as selected. msg carries the selected position.
 * The row whose position equals it shows its flag view and a main-color title, and every other row
 * hides the flag and uses the normal title color.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.GoodsTypeData

/**
 * 首页分类的列表适配器-左侧
 */
class AdpClassificationList(context: Context, item: Int) :
    BaseCommonAdapter<GoodsTypeData>(context, item) {
    override fun convert(
        commonViewHolder: CommonViewHolder,
        data: GoodsTypeData,
        msg: Any?,
        position: Int
    ) {
        commonViewHolder.getView<View>(R.id.list_classification_list_item_view_flag).apply {
            // msg is turned into an Int through its string form, so it must be an integer or a
            // digit string; a null msg becomes "null" and fails to parse.
            visibility = if (msg.toString().toInt() == position) View.VISIBLE else View.INVISIBLE
        }
        commonViewHolder.getView<TextView>(R.id.list_classification_list_item_tv_title).apply {
            text = data.name
            if (msg.toString().toInt() == position){
                setTextColor(ContextCompat.getColor(context, R.color.main_color))
            }else{
                setTextColor(ContextCompat.getColor(context, R.color.tv_title_color))
            }
        }
    }
}
