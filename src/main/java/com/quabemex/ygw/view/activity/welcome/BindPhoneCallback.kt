/*
 * Shows a message in a titled dialog over the register screen, and hands the OK button to
 * BindPhoneOkCallback.
 */
package com.quabemex.ygw.view.activity.welcome

import com.example.xutils.dialog.MyTitleDialog

class BindPhoneCallback(private val activity: RegisterActivity) : (String) -> Unit {
    override operator fun invoke(msg: String) {
        MyTitleDialog.onShow(activity, strContent = msg,
                okClickBack = BindPhoneOkCallback(activity))
    }
}
