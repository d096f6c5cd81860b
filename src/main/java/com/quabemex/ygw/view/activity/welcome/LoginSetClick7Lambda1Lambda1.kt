package com.quabemex.ygw.view.activity.welcome

/**
 * Passes an empty unionId because this path supplies only a user id.
 */
class LoginSetClick7Lambda1Lambda1(private val activity: LoginActivity) : (String) -> Unit {
    override operator fun invoke(userId: String) {
        activity.mModel.otherLogin(activity, "", userId, LoginSetClick7Lambda1Lambda1Lambda1(activity))
    }
}
