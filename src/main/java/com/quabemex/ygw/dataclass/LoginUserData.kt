/*
 * Holds a user account record as a data class of mutable properties; implementing
 * java.io.Serializable lets instances be written by Java object streams.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

/**
 * Every property is non-null with no default, so construction needs all twenty-seven values, and
 * the generated equals, hashCode, toString and copy use each of them.
 */
data class LoginUserData (
    var userId: Int,

    var idCard: String,

    var userNumber: String,

    var phone: String,

    var password: String,

    var salt: String,

    var userName: String,

    var realName: String,

    var sex: Int,

    var birth: String,

    var age: Int,

    var picImg: String,

    var status: Int,

    var amount: String,

    var userType: String,

    var registerTime: String,

    var createBy: String,

    var updateTime: String,

    var updateBy: String,

    var idCardFrontImg: String,

    var idCardBackImg: String,

    var recommendId: Int,

    var wx: String,

    var openId:String,

    var unionId:String,

    var openIdApp: String,

    var zfb:String
) : Serializable {

}
