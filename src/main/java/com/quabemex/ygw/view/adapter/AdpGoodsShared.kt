/*
 * Adapter for shared goods rows backed by ReceivingGoodsAddressData. For each row, convert only
 * looks up the picture view and sets nothing on it, so rows show whatever the layout defines.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.widget.ImageView

import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.ReceivingGoodsAddressData

/**
 * 商品已共享的 adapter
 */
class AdpGoodsShared(context: Context, item: Int) :
    BaseCommonAdapter<ReceivingGoodsAddressData>(context,item) {
    override fun convert(
        commonViewHolder: CommonViewHolder,
        dataReceivingGoods: ReceivingGoodsAddressData,
        msg: Any?,
        position: Int
    ) {
        commonViewHolder.getView<ImageView>(R.id.list_goods_shared_img_tupian).apply {

        }
    }
}
