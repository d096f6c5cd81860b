/*
 * Shows fixed strings in the pay-password dialog grid, one per cell. The constructor's list is
 * loaded into mListT at construction, after clearing it, so the grid has its contents from the
 * moment the adapter exists.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.widget.TextView

import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R

/**
 * 支付密码弹框的适配器
 */
class AdpDialogPayPassword(context: Context, item: Int,list:List<String>) :
    BaseCommonAdapter<String>(context, item) {
    init {
        mListT.run {
            clear()
            addAll(list)
        }
    }

    override fun convert(
        commonViewHolder: CommonViewHolder,
        data: String,
        msg: Any?,
        position: Int
    ) {
        commonViewHolder.getView<TextView>(R.id.grid_dialog_pay_password_item_tv_title).text = data

    }
}
