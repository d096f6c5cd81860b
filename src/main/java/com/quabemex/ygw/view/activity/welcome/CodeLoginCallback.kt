/*
 * Once a code login has completed, loads the user's info through the login screen's model.
 */
package com.quabemex.ygw.view.activity.welcome

class CodeLoginCallback(private val activity: LoginActivity) : () -> Unit {
    override operator fun invoke() {
        activity.mModel.getLoginUserInfo(activity)
    }
}
