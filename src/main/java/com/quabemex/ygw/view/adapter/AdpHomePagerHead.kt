/*
 * Fills each header grid cell from a HomePagerItem: the icon view gets data.icon, which
 * setImageResource takes as a drawable resource id, and the title view gets data.title; no click
 * handling is set here.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.HomePagerItem

class AdpHomePagerHead(
    context: Context,
    layoutId: Int
) : BaseCommonAdapter<HomePagerItem>(context, layoutId){
    override fun convert(commonViewHolder: CommonViewHolder, data: HomePagerItem, flag: Any?, position: Int) {
        commonViewHolder.getView<ImageView>(R.id.gridListHomePagerHeadItemImgIcon).setImageResource(data.icon)
        commonViewHolder.getView<TextView>(R.id.gridListHomePagerHeadItemTvTitle).text = data.title
    }
}
