/*
 * Holds one record made of integer ids, a Float amount, an Int status, creator and updater names,
 * string times and an Int delFlag.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

/**
 * Because it is Serializable, every property type must be serializable too, which Int, Float and
 * String are.
 */
data class GongPaiHuiKuiJiLuData(
    var id:Int,
    var orderId:Int,
    var feedbackOrderId:Int,
    var amount:Float,
    var userId:Int,
    var userName:String,
    var status:Int,
    var createTime:String,
    var createBy:String,
    var updateBy:String,
    var updateTime:String,
    var delFlag :Int
) : Serializable
