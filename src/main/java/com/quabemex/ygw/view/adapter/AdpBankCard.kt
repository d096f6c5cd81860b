/*
 * Fills each bank card row with the holder's name, card number, bank and bank address from one
 * BankCardData; BaseCommonAdapter supplies the view holder and calls convert for each position.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.widget.TextView

import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.BankCardData

/**
 * 银行卡适配器
 */
class AdpBankCard(context: Context, item: Int): BaseCommonAdapter<BankCardData>(context,item) {

    override fun convert(
        commonViewHolder: CommonViewHolder,
        data: BankCardData,
        payloads: Any?,
        position: Int
    ) {


        // Each value is copied as is, with no masking or formatting of the card number.
        commonViewHolder.getView<TextView>(R.id.list_bank_cart_item_tv_name).text = data.bankUserName//姓名
        commonViewHolder.getView<TextView>(R.id.list_bank_cart_item_tv_cart_number).text = data.bankAccount//卡号
        commonViewHolder.getView<TextView>(R.id.list_bank_cart_item_tv_bank).text = data.bankName//银行
        commonViewHolder.getView<TextView>(R.id.list_bank_cart_item_tv_address).text = data.bankAddress//地址

    }
}
