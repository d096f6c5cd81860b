/*
 * Top of a three-level nesting: its list holds ShopTypeChildData, whose lists hold
 * ShopTypeChildItemData.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

data class ShopTypeData(
    var channelId:Int,
    var name:String,
    var model:Int,
    var icon:String,
    val list:ArrayList<ShopTypeChildData>
) : Serializable
