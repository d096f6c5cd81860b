/*
 * Lists collected shops with logo, martName and address, and sends cancel-collection taps to
 * callBack with the adapter and the row position. The adapter never edits its own list; removal or
 * refresh is up to the caller.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.example.xutils.img.MyImage
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.ShopData

/**
 * 商铺收藏的适配器
 */
class AdpCollectionShop(
    context: Context,
    item: Int,
    val callBack: (adp: AdpCollectionShop, position: Int) -> Unit
) : BaseCommonAdapter<ShopData>(context, item) {
    override fun convert(
        commonViewHolder: CommonViewHolder,
        data: ShopData,
        msg: Any?,
        position: Int
    ) {
        //商铺log
        commonViewHolder.getView<ImageView>(R.id.list_collection_shop_item_img_pic).apply {
            // The picture source is the shop's log field, loaded through MyImage with its default
            // options.
            MyImage.loadPic(this, data.log)
        }
        //标题
        commonViewHolder.getView<TextView>(R.id.list_collection_shop_item_tv_title).apply {
            text = data.martName
        }
        //地址
        commonViewHolder.getView<TextView>(R.id.list_collection_shop_item_tv_address).apply {
            text = data.address
        }

        //取消收藏
        commonViewHolder.getView<TextView>(R.id.list_collection_shop_item_tv_cancel_collection)
            .apply {
                setOnClickListener {
                    // this@AdpCollectionShop is needed because a bare this inside apply is the
                    // TextView. The position passed is the one from the latest bind of this view.
                    this@AdpCollectionShop.callBack(this@AdpCollectionShop, position)
                }
            }
    }
}
