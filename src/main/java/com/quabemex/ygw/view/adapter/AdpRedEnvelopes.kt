/*
 * Binds one red-envelope row, and the received value decides its layout. When received is 0, the
 * amount is hidden but keeps its space, and a button passes the row position to callBack. Any
 * other value shows the amount and removes the button.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.SendRedEnvelopesItemData

/**
 *
 * 描述：我的红包列表适配器
 */
class AdpRedEnvelopes(
    context: Context,
    mLayoutId: Int,
    private val callBack: (position: Int) -> Unit
) : BaseCommonAdapter<SendRedEnvelopesItemData>(context, mLayoutId) {
    override fun convert(
        holder: CommonViewHolder,
        data: SendRedEnvelopesItemData,
        extra: Any?,
        position: Int
    ) {
        holder.getView<TextView>(R.id.list_red_envelopes_item_tv_name).text = data.sender
        // grantType 1 is shown as a random envelope. Every other value, including unknown ones,
        // falls back to the fixed label.
        holder.getView<TextView>(R.id.list_red_envelopes_item_tv_type).text =
            if (data.grantType == 1) "随机红包" else "固定红包"
        holder.getView<TextView>(R.id.list_red_envelopes_item_tv_title).text = data.title
        holder.getView<TextView>(R.id.list_red_envelopes_item_tv_remark).text = data.wishes
        holder.getView<TextView>(R.id.list_red_envelopes_item_tv_date).text = data.createTime
        holder.getView<TextView>(R.id.list_red_envelopes_item_tv_price).let {
            it.text = "¥${data.amount}"
            // Using INVISIBLE rather than GONE keeps the amount's space in the layout before the
            // envelope is received.
            it.visibility = if (data.received == 0) View.INVISIBLE else View.VISIBLE
        }

        holder.getView<TextView>(R.id.list_red_envelopes_item_tv_btn).let {
            if (data.received == 0) {
                it.visibility = View.VISIBLE
                it.setOnClickListener { _ -> callBack.invoke(position) }
            } else {
                it.visibility = View.GONE
            }
        }
    }

}
