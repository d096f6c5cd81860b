package com.quabemex.ygw.model

import android.app.Activity
import org.xutils.http.HttpMethod

class UpdatePayPasswordModel : BaseModel() {
    /**
     * 设置或修改支付密码
     * @param activity Activity
     * @param password String 支付密码
     * @param checkCode String 验证码
     * @param callBack Function1<String, Unit> 回调
     */
    fun onUpdatePayPassword(
        activity: Activity,
        password: String,
        checkCode: String,
        callBack: (String) -> Unit
    ) {
        val map: MutableMap<String, String> = HashMap()
        map["password"] = password
        // The same value goes to both fields, so no second entry is compared here; any check that
        // the two passwords match has to happen before this call.
        map["confirmPassword"] = password
        map["code"] = checkCode
        requestNetworkBody(activity, "user/resetPayPass", map, HttpMethod.POST,
            { _, msg ->
                callBack.invoke(msg)
            })
    }
}
