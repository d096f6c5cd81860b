/*
 * Holds one goods category record with parent id, ordering, display flags and page metadata;
 * data-class equality compares every field, and it is Java-serializable.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

data class GoodsType2Data(
    var categoryId: Int,
    var parentId: Int,
    var name: String,
    var sort: Int,
    var type: Int,
    var status: Int,
    var showInNav: Int,
    var showInTop: Int,
    var showInHot: Int,
    var pageTitle: String,
    var pageDescription: String,
    var pageKeyword: String,
    var remarks: String,
    var channelId: String,
    var icon: String
) : Serializable
