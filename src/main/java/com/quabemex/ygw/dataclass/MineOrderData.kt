package com.quabemex.ygw.dataclass

import java.io.Serializable
import java.util.ArrayList

/**
 * Describe : 我的中心————我的订单————数据
 */
data class MineOrderData(var orderId: Int,
                         var userId: Int,
                         var orderStatus: String,/*订单状态*/
                         var goodsCount: Int,/*商品个数*/
                         var totalAmount: Float,/*订单金额*/
                         var orderNo: String,/*订单号*/
                         var martName: String,/*商品名*/
                         var expressNumber: String,/*快递单号*/
                         var list: ArrayList<MineOrderGoodsData>) : Serializable
