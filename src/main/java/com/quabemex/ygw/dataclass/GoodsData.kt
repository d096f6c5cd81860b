package com.quabemex.ygw.dataclass

import java.io.Serializable

// 商品表
data class GoodsData(
        var goodsId: Int,
        var goodsName: String,
        var goodsNumber: Int,
        var maxPrice: Float,
        var minPrice: Float,
        var introduce: String,
        var picImg: String,
        var showInTop: Int,
        var showInNav: Int,
        var showInLike: Int,
        var showInHot: Int,
        var showInShelve: Int,
        var searchKey: String,
        var sales: String,
        var units: String,
        var shippingFee: Int,
        var activate: Int,
        var pageTitle: String,
        var pageDescription: String,
        var pageKeyword: String,
        var remarks: String,
        var createTime: String,
        var createBy: String,
        var shelveTime: String,
        var shelveBy: String,
        var updateBy: String,
        var updateTime: String,
        var martId: Int,
        var delFlag: Int,
        var sharePercent: String,
        var stock: Int,
        var channelId: Int,
        var categoryId: Int,
        var parentId: Int
) : Serializable
