/*
 * Holds one user record as a plain value that Java serialization can write and read back whole,
 * since it implements Serializable.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

/**
 * Every property is a non-null var, so callers must supply each value when constructing, and the
 * generated equals and hashCode compare all of them.
 */
data class InviteListData(
	var userId: Int,
	var idCard: String,
	var userNumber: String,
	var phone: String,
	var password: String,
	var salt: String,
	var userName: String,
	var realName: String,
	var sex: String,
	var birth: String,
	var age: Int,
	var picImg: String,
	var status: Int,
	var amount: String,
	var userType: String,
	var regeistTime: String,
	var createBy: String,
	var updateTime: String,
	var updateBy: String,
	var idcardFrontImg: String,
	var idcardBackImg: String,
	var recommendId: Int,
	var wx: String,
	var openid: String,
	var unionid: String,
	var openidApp: String,
	var zfb: String,
	var recommendNumber: String
) : Serializable
