/*
 * A Serializable name/value spec pair, as kept in MineOrderGoodsData.list.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

data class MineOrderGoodsSpecData(
    var specName: String,
    var specValue: String,
): Serializable
