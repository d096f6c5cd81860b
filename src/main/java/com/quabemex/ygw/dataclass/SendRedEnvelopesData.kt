/*
 * Holds thirteen mutable values describing one red envelope to send, as a serializable data class.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

/**
 * Every property is a non-null var without a default, so callers must supply all thirteen;
 * equality and copy work by value.
 */
data class SendRedEnvelopesData(
    var title:String,
    var wishes:String,
    var amount:Float,
    var distributeDate:String,
    var startAge:Int,
    var endAge:Int,
    var expireDate:String,
    var grantType:Int,
    var receiveAmount:Float,
    var receiverSex:Int,
    var redpackCount:Int,
    var redpackType:Int,
    var address:String
):Serializable
