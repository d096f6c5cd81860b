package com.quabemex.ygw.view.activity.welcome

/**
 * Runs after otherLogin succeeds and loads the logged-in user's info.
 */
class LoginSetClick6Lambda1Lambda1(private val activity: LoginActivity) : () -> Unit {
    override operator fun invoke() {
        activity.mModel.getLoginUserInfo(activity)
    }
}
