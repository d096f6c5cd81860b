/*
 * Lists candidate addresses and shows the check icon only on the row whose position equals flag.
 * data.address goes into the title view and data.title into the address view. flag is turned to
 * text and parsed with toInt, so a null or non-numeric flag throws NumberFormatException; with
 * flag 2, only row 2 shows the icon.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.MapAddressData

class AdpMapChoiceAddress(context: Context, layoutId: Int) : BaseCommonAdapter<MapAddressData>(context, layoutId){
    override fun convert(commonViewHolder: CommonViewHolder, data: MapAddressData, flag: Any?, position: Int) {
        commonViewHolder.getView<TextView>(R.id.list_map_choice_address_item_tv_title).text = data.address
        commonViewHolder.getView<TextView>(R.id.list_map_choice_address_item_tv_address).text = data.title

        // flag carries the index of the selected address
        commonViewHolder.getView<ImageView>(R.id.list_map_choice_address_item_img_icon).visibility =
            if(flag.toString().toInt() == position) View.VISIBLE else View.GONE
    }
}
