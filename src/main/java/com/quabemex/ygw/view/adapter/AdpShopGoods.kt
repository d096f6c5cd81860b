/*
 * Binds one goods row of a shop with its picture, name, sales count and lowest price, then sets
 * the action buttons from the extra value passed to convert. When extra's text is 0, the row
 * offers list, edit and delete; any other integer offers only unlist. Each button calls callBack
 * with this adapter, an action code and the row position. The codes are 0 for list, 1 for unlist,
 * 2 for edit and 3 for delete.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.xutils.img.MyImage
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.GoodsData

/**
 *
 * 描述：店铺商品适配器
 */
class AdpShopGoods(
    context: Context,
    mLayoutId: Int,
    private val callBack: (adapter:AdpShopGoods, type: Int, position: Int) -> Unit
): BaseCommonAdapter<GoodsData>(context,mLayoutId) {
    override fun convert(
        holder: CommonViewHolder,
        data: GoodsData,
        extra: Any?,
        position: Int
    ) {
        holder.getView<ImageView>(R.id.list_shop_goods_item_img_pic).let {
            MyImage.loadPic(
                it,
                data.picImg,
                scaleType = ImageView.ScaleType.CENTER
            )
        }
        holder.getView<TextView>(R.id.list_shop_goods_item_tv_title).text = data.goodsName
        holder.getView<TextView>(R.id.list_shop_goods_item_tv_sale).text = "已售出：${data.sales}"
        holder.getView<TextView>(R.id.list_shop_goods_item_tv_price).text = "¥${data.minPrice}"

        holder.getView<TextView>(R.id.list_shop_goods_item_tv_up).let {
            // extra is converted through its string form to an Int, so it must be non-null integer
            // text. A null extra becomes "null", and toInt throws NumberFormatException.
            if (extra.toString().toInt() == 0) {
                it.text = "上架"
                it.setOnClickListener { cbView ->
                    callBack.invoke(this@AdpShopGoods,0, position)
                }
            }else{
                it.text = "下架"
                it.setOnClickListener { cbView ->
                    callBack.invoke(this@AdpShopGoods,1, position)
                }
            }
        }
        holder.getView<TextView>(R.id.list_shop_goods_item_tv_update).let {
            if (extra.toString().toInt() == 0) {
                it.visibility = View.VISIBLE
                it.setOnClickListener { cbView ->
                    callBack.invoke(this@AdpShopGoods,2, position)
                }
            }else{
                // INVISIBLE keeps the hidden button's space in the layout, unlike GONE. The
                // listener set in the other mode stays attached, but the button cannot be tapped
                // while it is invisible.
                it.visibility = View.INVISIBLE
            }
        }
        holder.getView<TextView>(R.id.list_shop_goods_item_tv_delete).let {
            if (extra.toString().toInt() == 0) {
                it.visibility = View.VISIBLE
                it.setOnClickListener { cbView ->
                    callBack.invoke(this@AdpShopGoods,3, position)
                }
            }else{
                it.visibility = View.INVISIBLE
            }
        }
    }
}
