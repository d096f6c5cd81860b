/*
 * Second-level category; it has no list of its own, so the category tree ends here.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

data class ClassificationChild(
    var categoryId: Int,
    var icon: String,
    var categoryName: String,
    var seoMsg: ClassificationSeoMsg
) : Serializable {
}
