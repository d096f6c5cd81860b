/*
 * Serializable record of an id, title, idStr, two Float prices, an Int stock, an image string and
 * an isUp flag.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

data class ShopGoodsSpecChildData(
    var id:Int,
    var title:String,
    var idStr:String,
    var youHuiPrice:Float,
    var lingShouPrice:Float,
    var stock:Int,
    var img:String,
    var isUp:Boolean
) : Serializable
