/*
 * Builds each card in an order list: the shop name, a status label, one inflated child row per
 * goods item, the paid total and a set of action buttons. Which buttons show depends only on
 * orderStatus parsed as an Int. Each visible button reports a click through callBack with this
 * adapter, an action code from 0 to 6 and the row position, and the caller carries out the action.
 * Status 0 shows update_address and fukuan; 2 shows update_address; 3 shows update_address, wuliu
 * and shouhuo; 4 shows buy_again, wuliu and pingjia; any other value shows only contact_seller.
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
import com.google.android.material.button.MaterialButton
import com.quabemex.ygw.dataclass.MineOrderData

class AdpMineOrder(
    context: Context,
    layoutId: Int,
    val callBack: (vm: AdpMineOrder,type: Int, position : Int)->Unit
) : BaseCommonAdapter<MineOrderData>(context, layoutId){
    override fun convert(commonViewHolder: CommonViewHolder, data: MineOrderData, flag: Any?, position: Int) {
        commonViewHolder.getView<TextView>(R.id.list_mine_order_list_item_tv_shop_title).text = data.martName
        // Status labels: 0 awaiting payment, 2 awaiting shipment, 3 awaiting receipt, 4 completed,
        // 5 awaiting review. Status 1, any other number, and non-numeric text (which toIntOrNull
        // turns to null) all give an empty label.
        commonViewHolder.getView<TextView>(R.id.list_mine_order_list_item_tv_status).text = "" + when(data.orderStatus.toIntOrNull()){
            0 -> "待付款"
            2 -> "待发货"
            3 -> "待收货"
            4 -> "已完成"
            5 -> "待评价"
            else -> ""
        }

        commonViewHolder.getView<LinearLayout>(R.id.list_mine_order_list_item_layout_goods).apply {
            // Rows are reused, so children from an earlier bind are cleared first; otherwise goods
            // rows would pile up across binds.
            removeAllViews()
            data.list.forEach { goods ->
                LayoutInflater.from(context).inflate(R.layout.list_mine_order_list_child_item, null).apply {
                    MyImage.loadPic(findViewById<ImageView>(R.id.list_mine_order_list_child_item_img_pic), goods.goodsImg)
                    findViewById<TextView>(R.id.list_mine_order_list_child_item_tv_title).text = goods.goodsTitle
                    findViewById<TextView>(R.id.list_mine_order_list_child_item_tv_guige).apply {
                        // Inside these nested apply blocks, append and toString act on the
                        // StringBuffer while text belongs to the TextView. Spec values Red and L
                        // give "Red L " with a trailing space.
                        StringBuffer().apply {
                            goods.list.forEach {
                                append(it.specValue)
                                append(" ")
                            }
                            text = toString()
                        }
                    }
                    findViewById<TextView>(R.id.list_mine_order_list_child_item_tv_number).text = "x" + goods.goodsCount
                    // Here this is the inflated child view, and addView resolves on the enclosing
                    // LinearLayout, so goods rows are appended in list order.
                    addView(this)
                }
            }
        }

        commonViewHolder.getView<TextView>(R.id.list_mine_order_list_item_tv_all_money).text = "实付款 ¥" + data.totalAmount

        // Contact seller is shown for every status and reports code 0.
        commonViewHolder.getView<MaterialButton>(R.id.list_mine_order_list_item_btn_contact_seller).apply {
            setOnClickListener {
                callBack(this@AdpMineOrder, 0, position)
            }
        }

        commonViewHolder.getView<MaterialButton>(R.id.list_mine_order_list_item_btn_buy_again).apply {
            visibility = when(data.orderStatus.toIntOrNull()){
                4 -> View.VISIBLE
                else -> View.GONE
            }
            // A listener is attached only while the button is visible. Codes are 1 buy_again, 2
            // update_address, 3 fukuan, 4 wuliu, 5 shouhuo and 6 pingjia.
            if(visibility == View.VISIBLE){
                setOnClickListener {
                    callBack(this@AdpMineOrder, 1, position)
                }
            }
        }
        commonViewHolder.getView<MaterialButton>(R.id.list_mine_order_list_item_btn_update_address).apply {
            visibility = when(data.orderStatus.toIntOrNull()){
                0,2,3 -> View.VISIBLE else -> View.GONE
            }
            if(visibility == View.VISIBLE){
                setOnClickListener {
                    callBack(this@AdpMineOrder, 2, position)
                }
            }
        }
        commonViewHolder.getView<MaterialButton>(R.id.list_mine_order_list_item_btn_fukuan).apply {
            visibility = when(data.orderStatus.toIntOrNull()){
                0 -> View.VISIBLE else -> View.GONE
            }
            if(visibility == View.VISIBLE){
                setOnClickListener {
                    callBack(this@AdpMineOrder, 3, position)
                }
            }
        }
        commonViewHolder.getView<MaterialButton>(R.id.list_mine_order_list_item_btn_wuliu).apply {
            visibility = when(data.orderStatus.toIntOrNull()){
                3,4 -> View.VISIBLE else -> View.GONE
            }
            if(visibility == View.VISIBLE){
                setOnClickListener {
                    callBack(this@AdpMineOrder, 4, position)
                }
            }
        }
        commonViewHolder.getView<MaterialButton>(R.id.list_mine_order_list_item_btn_shouhuo).apply {
            visibility = when(data.orderStatus.toIntOrNull()){
                3 -> View.VISIBLE else -> View.GONE
            }
            if(visibility == View.VISIBLE){
                setOnClickListener {
                    callBack(this@AdpMineOrder, 5, position)
                }
            }
        }
        commonViewHolder.getView<MaterialButton>(R.id.list_mine_order_list_item_btn_pingjia).apply {
            visibility = when(data.orderStatus.toIntOrNull()){
                4 -> View.VISIBLE else -> View.GONE
            }
            if(visibility == View.VISIBLE){
                setOnClickListener {
                    callBack(this@AdpMineOrder, 6, position)
                }
            }
        }
    }
}
