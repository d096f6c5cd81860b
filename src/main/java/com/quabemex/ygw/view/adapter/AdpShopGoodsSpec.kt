/*
 * Shows one goods specification as a text chip whose background drawable follows isSelect, with
 * one drawable when selected and another when not. Nothing here changes isSelect, so the data must
 * be updated and the row rebound for the look to change.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.widget.TextView
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.GoodsSpecData

/**
 *
 * 描述：商品规格适配器
 */
class AdpShopGoodsSpec(
    context: Context,
    mLayoutId: Int
) : BaseCommonAdapter<GoodsSpecData>(context, mLayoutId) {
    override fun convert(holder: CommonViewHolder, data: GoodsSpecData, extra: Any?, position: Int) {
        holder.getView<TextView>(R.id.list_shop_goods_spec_add_or_update_item_tv_title).let {
            it.text=data.specName
            if (data.isSelect){
                it.setBackgroundResource(R.drawable.huise_shixin_lvse_biankuang_yuanjiao)
            }else{
                it.setBackgroundResource(R.drawable.huise_shixin_yuanjiao)
            }
        }
    }
}
