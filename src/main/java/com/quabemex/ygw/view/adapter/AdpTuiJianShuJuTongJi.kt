/*
 * Fills one grid cell with a picture loaded through MyImage, a title and the yingYeE value
 * followed by 元.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.example.xutils.img.MyImage
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.TuiJianShuJuTongJiData

class AdpTuiJianShuJuTongJi(context : Context,layout : Int) : BaseCommonAdapter<TuiJianShuJuTongJiData>(context,layout) {
    override fun convert(
        commonViewHolder: CommonViewHolder,
        data: TuiJianShuJuTongJiData,
        extra: Any?,
        position: Int
    ) {
        MyImage.loadPic(commonViewHolder.getView<ImageView>(R.id.gridTuiJianShuJuTongJiItemImgPic),data.pic)
        commonViewHolder.getView<TextView>(R.id.gridTuiJianShuJuTongJiItemTvTitle).text=data.title
        // yingYeE goes into the string template as it stands, with no onFormat call, so its
        // decimals are not fixed the way the other adapters fix amounts.
        commonViewHolder.getView<TextView>(R.id.gridTuiJianShuJuTongJiItemTvYingYeE).text="${data.yingYeE}元"
    }
}
