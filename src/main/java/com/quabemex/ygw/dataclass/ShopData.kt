/*
 * Holds one shop's record as a single mutable value class that can be serialized through
 * java.io.Serializable. As a data class, its generated equals, hashCode, toString and copy cover
 * every constructor property, so two instances with the same field values compare equal.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

/**
 * All 35 properties are non-nullable constructor vars with no defaults, so every value must be
 * supplied when building an instance. Coordinates are kept as strings in lat and lon, while
 * distance is a Float.
 */
data class ShopData (
    var martId:             Int,
    var channelId:          Int,
    var categoryId:         Int,
    var keyword:            String,
    var log:                String,
    var martName:           String,
    var self:               Int,
    var auditNote:          String,
    var createTime:         String,
    var createBy:           String,
    var updateBy:           String,
    var updateTime:         String,
    var userId:             Int,
    var type:               Int,
    var status:             Int,
    var realName:           String,
    var idCardImg:          String,
    var idCardImg2:         String,
    var licenseNo:          String,
    var licenseImg:         String,
    var contact:            String,
    var industry:           String,
    var enabled:            Int,
    var address:            String,
    var lat:                String,
    var lon:                String,
    var totalAssets:        Int,
    var province:           String,
    var city:               String,
    var area:               String,
    var town:               String,
    var centerFlag:         String,
    var topFlag:            String,
    var distance:           Float,
    var shopTypeTitle:      String

) : Serializable
