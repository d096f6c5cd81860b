package com.quabemex.ygw.dataclass

import java.io.Serializable

/**
 * Describe : 地图地址对象类
 */
data class MapAddressData(
        var title: String,
        var province: String,
        var city: String,
        var area: String,
        var address: String,
        var lat: Double,
        var lng: Double) : Serializable
