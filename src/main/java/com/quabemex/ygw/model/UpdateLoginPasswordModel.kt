package com.quabemex.ygw.model

import android.app.Activity
import com.quabemex.ygw.config.EnumClass.VerifyType
import com.quabemex.ygw.network.NetworkRequest

class UpdateLoginPasswordModel : BaseModel() {
    /**
     * 修改登录密码
     * @param activity Activity
     * @param verifyType VerifyType 验证的类型
     * @param phone String 手机号
     * @param checkCode String 验证码
     * @param password String 密码
     * @param passwordAgain String 确认密码
     * @param callBack Function1<String, Unit> 返回信息
     */
    fun onUpdateLoginPassword(
        activity: Activity,
        verifyType: VerifyType,
        phone: String,
        checkCode: String,
        password: String,
        passwordAgain: String,
        callBack: (String) -> Unit
    ) {
        // Request body sent to the server: the keys must match the field names the server expects,
        // so renaming any of them breaks the request.
        val map: MutableMap<String, Any?> = HashMap()
        map["phone"] = phone
        map["code"] = checkCode
        map["password"] = password
        map["confirmPassword"] = passwordAgain
        map["verifyType"] = verifyType.value
        // The first callback argument is ignored, so the caller only receives the message text and
        // has to tell success from failure by that text alone.
        NetworkRequest.updateLoginPassword(activity, map) { _, msg ->
            callBack.invoke(msg)
        }
    }
}
