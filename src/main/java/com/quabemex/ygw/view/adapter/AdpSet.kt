/*
 * Binds one settings row whose optional parts are switched by sentinel values in SetData. An icon
 * of 0 hides the icon, an isSwitchOpen of -1 hides the switch, and isClick controls the trailing
 * arrow.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.SetData

/**
 *
 * 描述：设置列表适配器
 */
class AdpSet (
    context: Context,
    mLayoutId: Int,
    val callBack:(position:Int,value:Any)->Unit
) : BaseCommonAdapter<SetData>(context, mLayoutId) {
    override fun convert(holder: CommonViewHolder, data: SetData, extra: Any?, position: Int) {
        holder.getView<ImageView>(R.id.list_set_item_img_icon).let {
            if (data.icon==0){
                it.visibility=View.GONE
            }else{
                it.visibility=View.VISIBLE
                it.setImageResource(data.icon)
            }
        }
        holder.getView<TextView>(R.id.list_set_item_tv_title).text=data.title
        holder.getView<Switch>(R.id.list_set_item_switch).let {
            if (data.isSwitchOpen==-1){
                it.visibility=View.GONE
            }else{
                it.visibility=View.VISIBLE
                // Only 1 means checked; 0 or any other value apart from -1 shows an unchecked
                // switch.
                it.isChecked=data.isSwitchOpen==1
                // isChecked is read inside the click, after the switch has already toggled, so
                // callBack gets the new state boxed as a Boolean in value.
                it.setOnClickListener { _ -> callBack.invoke(position,it.isChecked) }
            }
        }

        holder.getView<ImageView>(R.id.list_set_item_img_next).visibility=if (data.isClick){
            View.VISIBLE
        }else{
            View.GONE
        }
    }
}
