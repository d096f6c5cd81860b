/*
 * Holds one ordered goods line as a mutable, Serializable record, with its spec pairs kept in
 * list.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

data class MineOrderGoodsData(
    var goodsId: Int,
    var goodsImg: String,
    var goodsTitle: String,
    var goodsCount: Int,
    var list: ArrayList<MineOrderGoodsSpecData>,
): Serializable
