/*
 * Top-level category with its own SEO text and a list of child categories, forming a two-level
 * tree.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

public data class Classification(

    var categoryId: Int,
    var icon: String,
    var categoryName: String,
    var seoMsg: ClassificationSeoMsg,
    var list: ArrayList<ClassificationChild>
) : Serializable {
}
