/*
 * A Serializable receiving-address record in which every field has a default value.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

/**
 * It can be built with no arguments, and then id, userId and isDefault start at 0; isDefault is an
 * Int, not a Boolean.
 */
data class ReceivingGoodsAddressData(
    var id: Int = 0,
    var userId: Int = 0,
    var name: String = "",
    var tel: String = "",
    var province: String = "",
    var city: String = "",
    var area: String = "",
    var town: String = "",
    var address: String = "",
    var postCode: String = "",
    var isDefault: Int = 0,
    var tag: String = ""
): Serializable
