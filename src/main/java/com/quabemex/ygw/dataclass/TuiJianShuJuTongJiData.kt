/*
 * Pairs a picture, title and yingYeE amount in one serializable value.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

data class TuiJianShuJuTongJiData(
	var pic:String,
	var title:String,
	var yingYeE:Float):Serializable {
}
