/*
 * Holds one trade record's amount, codes, status and audit fields, serializable through Java
 * object serialization.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

/**
 * Every field is required at construction, and equals compares all seventeen.
 */
data class SurplusDetailedData(
	var id:Int,
	var title:String,
	var accountNo:String,
	var totalAmount :Float,
	var userId:Int,
	var accountId:Int,
	var tradeType :Int,
	var tradeWay:Int,
	var tradeMark:Int,
	var remarks :String,
	var status :Int,
	var createTime :String,
	var createBy:String,
	var updateBy:String,
	var updateTime:String,
	var delFlag:Int,
	var version:Int):Serializable {

}
