/*
 * Pairs an Int icon with a title string, and equality compares both fields.
 */
package com.quabemex.ygw.dataclass

data class HomePagerItem(
    var icon: Int,
    var title: String
)
