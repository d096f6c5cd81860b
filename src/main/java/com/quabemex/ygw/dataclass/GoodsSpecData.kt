/*
 * Holds one goods specification, its option strings and a mutable selection flag, all
 * Java-serializable.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable
import java.util.ArrayList

data class GoodsSpecData(
    var id: Int,
    var categoryId: Int,
    var specName: String,
    var sort: String,
    var isMobileShow: String,
    var isSelect: Boolean,
    var list: ArrayList<String>
) : Serializable
