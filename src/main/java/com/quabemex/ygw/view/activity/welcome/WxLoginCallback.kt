/*
 * Passes the unionId and openId pair to the login model's otherLogin, with WxOtherLoginCallback as
 * the next step.
 */
package com.quabemex.ygw.view.activity.welcome

class WxLoginCallback(private val activity: LoginActivity) : (String, String) -> Unit {
    override operator fun invoke(unionId: String, openId: String) {
        activity.mModel.otherLogin(activity, unionId, openId, WxOtherLoginCallback(activity))
    }
}
