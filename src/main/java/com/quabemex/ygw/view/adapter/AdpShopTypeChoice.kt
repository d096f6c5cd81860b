/*
 * Shows one type name per row and colors only the row whose position equals the selected position
 * passed in extra.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R

class AdpShopTypeChoice(context : Context,@LayoutRes layout : Int ) : BaseCommonAdapter<String>(context, layout){
    override fun convert(
        commonViewHolder: CommonViewHolder,
        data: String,
        extra: Any?,
        position: Int
    ) {
         var textView=commonViewHolder.getView<TextView>(R.id.list_shop_type_choice_item_tv_title)
             textView.text = data
        // extra carries the currently selected position
        if(extra.toString().toInt() == position){
             // extra is converted to a string and parsed on every bind, so a null or non-numeric
             // extra throws NumberFormatException; the matching row gets main_color and every
             // other row gets tv_title_color.
             textView.setTextColor(ContextCompat.getColor(textView.context,R.color.main_color))
        }else{
            textView.setTextColor(ContextCompat.getColor(textView.context,R.color.tv_title_color))
        }

    }
}
