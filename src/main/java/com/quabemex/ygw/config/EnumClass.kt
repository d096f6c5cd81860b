/*
 * Lists the verification-code purposes; each constant carries the string value used for it, such
 * as register, login or a password reset.
 */
package com.quabemex.ygw.config

class EnumClass {

    /**
     * 验证码类型
     * @property value String
     */
    enum class VerifyType(val value: String) {
        /**
         * 注册
         */
        REGISTER("register"),

        /**
         * 登录
         */
        LOGIN("login"),

        /**
         * 重置登录密码
         */
        RESET_LOGIN_PASSWORD("resetPass"),

        /**
         * 重置支付密码
         */
        RESET_PAY_PASSWORD("resetPayPass"),
    }
}
