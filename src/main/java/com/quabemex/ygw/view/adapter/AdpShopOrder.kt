/*
 * Binds one shop order per list row: the order number, a status label, a nested list of goods rows
 * inflated from a child layout, and the total amount. The only action is the fahuo button, shown
 * just for status "2", whose click goes back through callBack so the owner decides what happens.
 */
package com.quabemex.ygw.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.xutils.img.MyImage
import com.example.xutils.view.adapter.BaseCommonAdapter
import com.example.xutils.view.adapter.CommonViewHolder
import com.example.yiyuan.yiyuanjiuye.R
import com.quabemex.ygw.dataclass.MineOrderData
import com.quabemex.ygw.tools.onFormat

/**
 * callBack receives this adapter, an action code and the clicked row's position; this code only
 * ever passes action code 0.
 */
class AdpShopOrder(context : Context,
                   layout : Int,
                   val callBack : (AdpShopOrder,Int,Int)->Unit)
    : BaseCommonAdapter<MineOrderData>(context,layout)
{
    override fun convert(commonViewHolder: CommonViewHolder, data: MineOrderData, extra: Any?, position: Int)
    {
        commonViewHolder.getView<TextView>(R.id.list_shop_order_list_item_tv_order_number).text="订单号：${data.orderNo}"
        // Status codes map to labels 0 awaiting payment, 2 awaiting shipment, 3 awaiting receipt
        // and 4 completed; any other number, including 1, or a non-numeric string gives an empty
        // label.
        var orderStatus=data.orderStatus.toIntOrNull()
        commonViewHolder.getView<TextView>(R.id.list_shop_order_list_item_tv_status).text=orderStatus?.let {
            when(it){
                0->"待付款"
                2->"待发货"
                3->"待收货"
                4->"已完成"
                else->""
            }
        }?:""
        var layoutGoods=commonViewHolder.getView<LinearLayout>(R.id.list_shop_order_list_item_layout_goods)
        // Clears goods added by an earlier bind of this row view, otherwise each rebind would
        // append another copy of every item.
        layoutGoods.removeAllViews()
        for(childItem in data.list)
        {
            var viewChild = LayoutInflater.from(layoutGoods.context).inflate(R.layout.list_mine_order_list_child_item, null)
            MyImage.loadPic(viewChild.findViewById<ImageView>(R.id.list_mine_order_list_child_item_img_pic),childItem.goodsImg)
            viewChild.findViewById<TextView>(R.id.list_mine_order_list_child_item_tv_title).text=childItem.goodsTitle
            // Each spec value is followed by a space, so values Red and XL show as "Red XL " and
            // an empty spec list shows nothing.
            var buffer = StringBuffer()
            for (item in childItem.list)
            {
                buffer.append(item.specValue)
                buffer.append(" ")
            }
            viewChild.findViewById<TextView>(R.id.list_mine_order_list_child_item_tv_guige).text=buffer.toString()
            viewChild.findViewById<TextView>(R.id.list_mine_order_list_child_item_tv_number).text="x${childItem.goodsCount}"
            layoutGoods.addView(viewChild)
        }
        commonViewHolder.getView<TextView>(R.id.list_shop_order_list_item_tv_all_money).text="订单金额：¥"+data.totalAmount.onFormat(2,false)
        // Both buttons start hidden on every bind so a reused row does not keep a button from a
        // previous order; the check below compares the raw string, so only exactly "2" reveals
        // fahuo.
        commonViewHolder.getView<TextView>(R.id.list_shop_order_list_item_btn_wuliu).visibility=View.INVISIBLE
        var tv_fahuo=commonViewHolder.getView<TextView>(R.id.list_shop_order_list_item_btn_fahuo)
        tv_fahuo.visibility=View.INVISIBLE
        if(data.orderStatus=="2"){
            tv_fahuo.visibility=View.VISIBLE
            tv_fahuo.setOnClickListener {
                callBack(this@AdpShopOrder,0,position)
            }
        }
    }
}
