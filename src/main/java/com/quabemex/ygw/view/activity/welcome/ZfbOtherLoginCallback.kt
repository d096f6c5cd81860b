/*
 * Fetches the logged-in user's info through the login screen's model.
 */
package com.quabemex.ygw.view.activity.welcome

class ZfbOtherLoginCallback(private val activity: LoginActivity) : () -> Unit {
    override operator fun invoke() {
        activity.mModel.getLoginUserInfo(activity)
    }
}
