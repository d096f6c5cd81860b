/*
 * Holds twenty-five values for one stored red envelope record, including counts, amounts, dates
 * and creator fields, as one serializable data class.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

/**
 * Equals and hashCode use all twenty-five vars, so changing one after storing the object in a
 * hash-based collection breaks lookup.
 */
data class SendRedEnvelopesItemData(
    var id:Int,
    var redpackNum:String,
    var redpackType:Int,
    var amount:Float,
    var redpackCount:Int,
    var receiveCount:Int,
    var receiveAmount:Float,
    var grantType:Int,
    var sender:String,
    var title:String,
    var wishes:String,
    var distributeDate:String,
    var expireDate:String,
    var receiverSex:Int,
    var status:Int,
    var startAge:Int,
    var endAge:Int,
    var createTime:String,
    var createBy:String,
    var updateBy:String,
    var updateTime:String,
    var delFlag:Int,
    var version:Int,
    var received:Int,
    var martName:String
):Serializable
