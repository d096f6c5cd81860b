package com.quabemex.ygw.view.activity.welcome

/**
 * Does the same user-info fetch as CodeLoginCallback.
 */
class PasswordLoginCallback(private val activity: LoginActivity) : () -> Unit {
    override operator fun invoke() {
        // Password login ends the same way as code login, by fetching the user.
        activity.mModel.getLoginUserInfo(activity)
    }
}
