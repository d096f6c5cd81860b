/*
 * Bank card record with mutable fields, made Serializable so it can go through Java object
 * serialization.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

/**
 * Equality, hashCode and copy cover all seventeen constructor properties.
 */
data class BankCardData(
    var id: Int,
    var accountNo: String,
    var totalAmount: Float,
    var userId: Int,
    var bankUserName: String,
    var bankShortName: String,
    var bankAccount: String,
    var bankName: String,
    var bankAddress: String,
    var payPassword: String,
    var status: Int,
    var createTime: String,
    var createBy: String,
    var updateBy: String,
    var updateTime: String,
    var delFlag: Int,
    var version: Int,
) : Serializable {
}
