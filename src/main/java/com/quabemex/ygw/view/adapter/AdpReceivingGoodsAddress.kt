/*
 * Binds one saved delivery-address row and reports row actions to the owner through callBack,
 * passing an operation code, the row position and this adapter. The codes are 0 to set the address
 * as default, 1 to edit it and 2 to delete it. The default button is styled from isDefault: 0
 * gives an outlined prompt in the main colour, and any other value gives a borderless label. Only
 * the 0 case fires the callback.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.dataclass.ReceivingGoodsAddressData

/**
 *
 * 描述：收货地址列表适配器
 */
class AdpReceivingGoodsAddress(
    context: Context,
    mLayoutId: Int,
    private val callBack: (operType: Int, position: Int, item: AdpReceivingGoodsAddress) -> Unit
) : BaseCommonAdapter<ReceivingGoodsAddressData>(context, mLayoutId) {
    override fun convert(
        holder: CommonViewHolder,
        data: ReceivingGoodsAddressData,
        extra: Any?,
        position: Int
    ) {
        holder.getView<TextView>(R.id.list_receiving_goods_address_list_item_tv_name).text = data.name
        holder.getView<TextView>(R.id.list_receiving_goods_address_list_item_tv_tag).text = data.tag
        holder.getView<TextView>(R.id.list_receiving_goods_address_list_item_tv_postcode).text = data.postCode
        holder.getView<TextView>(R.id.list_receiving_goods_address_list_item_tv_tel).text = data.tel
        // The four address parts are joined with no separator, in province, city, area, detail
        // order.
        holder.getView<TextView>(R.id.list_receiving_goods_address_list_item_tv_address).text =
            "${data.province}${data.city}${data.area}${data.address}"
        holder.getView<MaterialButton>(R.id.list_receiving_goods_address_list_item_tv_default).let {
            if (data.isDefault == 0) {
                it.setStrokeColorResource(R.color.main_color)
                it.setTextColor(
                    ContextCompat.getColor(it.context, R.color.main_color)
                )
                it.text = "设置为默认地址"
            } else {
                it.setStrokeColorResource(R.color.transparent)
                it.setTextColor(
                    ContextCompat.getColor(it.context, R.color.tv_content_color)
                )
                it.text = "默认地址"
            }
            // The listener is set in both states but checks isDefault again at click time, so
            // tapping the label on the current default address does nothing.
            it.setOnClickListener { _ ->
                if (data.isDefault == 0) {
                    callBack.invoke(0,position,this@AdpReceivingGoodsAddress)
                }
            }
        }
        // The edit and delete listeners are reassigned on every bind, so each lambda captures the
        // position given to this call.
        holder.getView<TextView>(R.id.list_receiving_goods_address_list_item_tv_edit).setOnClickListener {
            callBack.invoke(1,position,this@AdpReceivingGoodsAddress)
        }
        holder.getView<TextView>(R.id.list_receiving_goods_address_list_item_tv_delete).setOnClickListener {
            callBack.invoke(2,position,this@AdpReceivingGoodsAddress)
        }
    }

}
