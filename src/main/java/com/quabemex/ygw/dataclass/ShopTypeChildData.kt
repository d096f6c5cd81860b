/*
 * Serializable category holding SeoMsgData and a list of ShopTypeChildItemData; the list reference
 * is val, but the ArrayList stays mutable.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

data class ShopTypeChildData(
    var categoryId:Int,
    var icon:String,
    var categoryName:String,
    var seoMsg: SeoMsgData,
    val list:ArrayList<ShopTypeChildItemData>
) : Serializable
