/*
 * Shows a message in a titled dialog over the register screen, with RegisterOkCallback handling
 * the OK button.
 */
package com.quabemex.ygw.view.activity.welcome

import com.example.xutils.dialog.MyTitleDialog

class RegisterCallback(private val activity: RegisterActivity) : (String) -> Unit {
    override operator fun invoke(msg: String) {
        MyTitleDialog.onShow(activity, strContent = msg,
                okClickBack = RegisterOkCallback(activity))
    }
}
