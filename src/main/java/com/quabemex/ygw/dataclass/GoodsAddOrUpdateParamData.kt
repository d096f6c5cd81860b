/*
 * Holds one goods parameter entry as six mutable strings, status and sort included.
 */
package com.quabemex.ygw.dataclass

/**
 * As a data class, equality and copy() compare and carry all six fields.
 */
data class GoodsAddOrUpdateParamData(
    var goodId: String,                         // 商品id
    var goodParameterId: String,                // 参数组合id
    var name: String,                           // 参数名称
    var value: String,                          // 参数值名称
    var status: String,                         // 参数状态
    var sort: String,                           // 排序值
)
