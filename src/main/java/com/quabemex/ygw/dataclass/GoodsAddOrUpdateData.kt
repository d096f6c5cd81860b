package com.quabemex.ygw.dataclass

import java.io.Serializable

/**
 * Serializable holds only if every field serializes. Here that means strings, numbers and an
 * ArrayList of strings, so adding a non-serializable field type would break writing this object to
 * a stream. Every field is non-null and has no default, so callers must supply all of them.
 * Because the fields are var, equals and hashCode change when any field, including images, is
 * mutated.
 */
data class GoodsAddOrUpdateData(
        // 商品ID
        var goodId: String,
        // 商品状态
        var activate: Int,
        // 商品属性
        var attributeId: Int,
        // 二级分类ID
        var categoryId: Int,
        // 二级分类名称
        var categoryName: String,
        // 二级分类父级名称
        var categoryParentName: String,
        // 商品所属频道
        var channelId: Int,
        // 商品所属频道名称
        var channelName: String,
        // 数据删除状态
        var delFlag: Int,
        // 商品名称
        var goodName: String,
        // 商品编号
        var goodNumber: String,
        // 商品简介
        var introduce: String,
        // 商家ID
        var martId: String,
        // SKU最大金额
        var maxPrice: Double,
        // SKU最小金额
        var minPrice: Double,
        var oneCategoryId: Int,
        // 商品详情描述
        var pageDescription: String,
        // 商品详情关键词
        var pageKeyword: String,
        // 商品详情标题
        var pageTitle: String,
        // 商品主图
        var picImg: String,
        // 备注
        var remarks: String,
        // 销售
        var sales: String,
        // 销量
        var salesVolume: Int,
        var seaerchKey: String,
        // 分润占比
        var sharePercent: String,
        var shelveBy: String,
        // 商品上架时间
        var shelveTiem: String,
        // 商品邮费
        var shippingFee: Float,
        // 是否显示在热卖中
        var showInHot: Int,
        // 是否显示在猜你喜欢
        var showInLike: Int,
        // 是否必买
        var showInShelve: Int,
        // 是否显示在频道顶部
        var showInTop: Int,
        // 商品总库存
        var stock: Int,
        // 单位
        var units: String,

        // 商品的"轮播图"
        var images: ArrayList<String>

) : Serializable
