/*
 * Holds one specification value of a goods item with retail and preferential prices, stock and
 * image, all Java-serializable.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

data class GoodsSpecificationsData(
    var id: Int,
    var goodId: Int,
    var categorySpecId: String,
    var specValue: String,
    var retailPrice: Float,
    var preferentialPrice: Float,
    var stock: Int,
    var defaultStatus: String,
    var salesVolume: String,
    var status: String,
    var specImage: String
) : Serializable
