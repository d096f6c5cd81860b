/*
 * Lists collected goods with picture, name and maximum price, and routes the cancel-collection tap
 * back through callBack. The adapter does not change its own list; what cancelling does is left to
 * the function passed in.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.text.Html
import android.widget.ImageView
import android.widget.TextView

import com.example.xutils.img.MyImage
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.GoodsData

/**
 * 商品收藏的适配器
 */
class AdpCollectionGoods(
    context: Context,
    item: Int,
    val callBack: (adp: AdpCollectionGoods, position: Int) -> Unit
) : BaseCommonAdapter<GoodsData>(context, item) {
    override fun convert(
        commonViewHolder: CommonViewHolder,
        data: GoodsData,
        msg: Any?,
        position: Int
    ) {
        //商品图
        commonViewHolder.getView<ImageView>(R.id.list_collection_goods_item_img_pic).apply {
            MyImage.loadPic(this, data.picImg)
        }
        //标题
        commonViewHolder.getView<TextView>(R.id.list_collection_goods_item_tv_title).apply {
            text = data.goodsName
        }
        //价格
        commonViewHolder.getView<TextView>(R.id.list_collection_goods_item_tv_jiage).apply {
            // The yuan sign is wrapped once in small tags, so it is smaller than the maxPrice
            // digits.
            text = Html.fromHtml("<small>¥</small>" + data.maxPrice)
        }
        //取消收藏
        commonViewHolder.getView<TextView>(R.id.list_collection_goods_item_tv_cancel_collection)
            .apply {
                setOnClickListener {
                    // The qualified this names the adapter rather than the TextView receiver of
                    // apply. The position passed is the one captured when this row was last bound.
                    this@AdpCollectionGoods.callBack(this@AdpCollectionGoods, position)
                }
            }
    }
}
