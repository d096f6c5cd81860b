/*
 * Serializable summary pairing a title with an Int order count and an Int money count.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

data class ShopVolumeOfBusiness(
    var title: String,
    var orderCount: Int,
    var moneyCount: Int
) : Serializable
