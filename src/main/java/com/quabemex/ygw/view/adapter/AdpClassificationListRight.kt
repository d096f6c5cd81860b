/*
 * Binds the right-side category grid, one ClassificationChild per cell: its icon goes into the
 * image view and its categoryName into the title.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.example.xutils.img.MyImage
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.ClassificationChild

/**
 * 分类适配器-右侧
 */
class AdpClassificationListRight(context:Context, item:Int): BaseCommonAdapter<ClassificationChild>(context,item) {
    override fun convert(
        commonViewHolder: CommonViewHolder,
        data: ClassificationChild,
        msg: Any?,
        position: Int
    ) {
        //图片
        commonViewHolder.getView<ImageView>(R.id.grid_classification_list_right_item_img_pic).apply {
            // FIT_CENTER scales the whole icon to fit inside the view and keeps its aspect ratio,
            // so icons of different shapes are not cropped.
            MyImage.loadPic(this,data.icon,scaleType = ImageView.ScaleType.FIT_CENTER)
        }
        //标题
        commonViewHolder.getView<TextView>(R.id.grid_classification_list_right_item_tv_title).apply {
            text = data.categoryName
        }
    }
}
