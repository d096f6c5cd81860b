/*
 * Serializable data class of six required String properties, with generated equals, hashCode and
 * copy.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

data class LogisticsData(
    var time:String,
    var context:String,
    var ftime:String,
    var areaCode:String,
    var areaName:String,
    var status:String
):Serializable {
}
