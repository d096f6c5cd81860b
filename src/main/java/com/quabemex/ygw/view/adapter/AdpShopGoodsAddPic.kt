/*
 * Binds one square tile of the goods picture grid. A blank path shows the add-image placeholder
 * with no delete icon. Any other path loads the picture and shows a delete icon that passes the
 * tile position to callBack.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.example.xutils.img.MyImage
import com.example.xutils.tools.MyScreen
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.model.ShopGoodsAddPicModel

/**
 *
 * 描述：商家商品图片适配器
 */
class AdpShopGoodsAddPic(
    context: Context,
    mLayoutId: Int,
    private val callBack:(position: Int) -> Unit
) : BaseCommonAdapter<ShopGoodsAddPicModel.ShopGoodsPicAddData>(context, mLayoutId) {
    /**
     * The tile side is computed once, when the adapter is built: the screen width minus 40dp,
     * split into three columns. On a 1080-pixel screen where 40dp is 120 pixels, that gives 960 /
     * 3 = 320.
     */
    private val mWidth: Int = (MyScreen.screenWidth-MyScreen.dip2px(40f)) / 3
    override fun convert(
        holder: CommonViewHolder,
        data: ShopGoodsAddPicModel.ShopGoodsPicAddData,
        extra: Any?,
        position: Int
    ) {
        holder.getView<ImageView>(R.id.list_shop_goods_add_pic_img_pic).let {
            it.layoutParams.width = mWidth
            it.layoutParams.height = mWidth
            if (data.path.isBlank()) {
                it.setImageResource(R.mipmap.ic_addimage)
            } else
                MyImage.loadPic(it,data.path)
        }
        holder.getView<ImageView>(R.id.list_shop_goods_add_pic_img_delete).let {
            it.visibility=if (data.path.isBlank()) View.GONE else View.VISIBLE
            it.setOnClickListener {_-> callBack.invoke(position) }
        }
    }
}
