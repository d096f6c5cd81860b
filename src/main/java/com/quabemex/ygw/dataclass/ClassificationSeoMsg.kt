/*
 * SEO text for both category levels; it is Serializable so that categories holding it can
 * serialize too.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

data class ClassificationSeoMsg(
    var title: String,
    var keyword: String,
    var description: String
) : Serializable {
}
