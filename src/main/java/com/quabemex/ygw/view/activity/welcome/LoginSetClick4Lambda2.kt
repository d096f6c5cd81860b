package com.quabemex.ygw.view.activity.welcome

/**
 * Does the same user-info fetch as LoginSetClick4Lambda1.
 */
class LoginSetClick4Lambda2(private val activity: LoginActivity) : () -> Unit {
    override operator fun invoke() {
        activity.mModel.getLoginUserInfo(activity)
    }
}
