/*
 * Holds one record with integer ids, status and sort values, times stored as text, an Int
 * orderAmount, a name and a repayCount.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

/**
 * Every property is a non-null var, so each one must be given at construction and can change
 * later; the generated equals and hashCode compare all of them.
 */
data class GongPaiListData(
    var id: Int,
    var stockId:Int,
    var orderId: Int,
    /*
    * 用户id
    * */
    var userId: Int,
    var status: Int,
    var sort: Int,
    var remarks: String,
    /*
    * 创建时间
    * */
    var createTime: String,
    var createBy: String,
    var updateBy: String,
    var updateTime: String,
    var outTime: String,
    var delFlag: Int,
    var orderNo: String,
    var orderAmount: Int,
    /*
    * 工牌 百貨鋪名
    * */
    var martName: String,
    var orderDate: String,
    var repayCount: Int,


) : Serializable
