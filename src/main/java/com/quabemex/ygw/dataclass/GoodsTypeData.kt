/*
 * A goods category record that carries its child GoodsType2Data entries in a mutable list.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

data class GoodsTypeData(
    var channelId: Int,
    var name: String,
    var model: Int,
    var icon: String,
    var list: ArrayList<GoodsType2Data>
) : Serializable //可序列化的对象
