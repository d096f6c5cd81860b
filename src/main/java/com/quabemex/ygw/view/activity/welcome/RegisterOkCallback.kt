/*
 * Sets a success result on the register screen, then closes it, returning to its caller.
 */
package com.quabemex.ygw.view.activity.welcome

import android.app.Activity

class RegisterOkCallback(private val activity: RegisterActivity) : () -> Unit {
    override operator fun invoke() {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
