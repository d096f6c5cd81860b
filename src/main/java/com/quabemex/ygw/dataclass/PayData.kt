/*
 * A Serializable record of an Int icon, two texts and a mutable selection flag.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

data class PayData(
    var icon: Int,
    var title: String,
    var info: String,
    var isSelect: Boolean
): Serializable
