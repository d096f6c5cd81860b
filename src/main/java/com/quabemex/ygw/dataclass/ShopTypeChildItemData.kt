/*
 * Same fields as ShopTypeChildData but with no nested list, so nesting ends here.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

data class ShopTypeChildItemData(
    var categoryId:Int,
    var icon:String,
    var categoryName:String,
    var seoMsg: SeoMsgData
) : Serializable
