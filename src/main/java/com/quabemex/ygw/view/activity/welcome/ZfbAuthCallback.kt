/*
 * Turns a zfb user id into a third-party login through the login screen's model, passing an empty
 * first argument.
 */
package com.quabemex.ygw.view.activity.welcome

class ZfbAuthCallback(private val activity: LoginActivity) : (String) -> Unit {
    override operator fun invoke(userId: String) {
        activity.mModel.otherLogin(activity, "", userId, ZfbOtherLoginCallback(activity))
    }
}
