/*
 * Shows the given message in a title dialog whose OK action finishes the owning login-password
 * activity through UpdateLoginPasswordCloseCallback.
 */
package com.quabemex.ygw.view.activity.mine.set

import com.example.xutils.dialog.MyTitleDialog

class UpdateLoginPasswordDoneCallback(private val owner: UpdateLoginPasswordActivity) : (String) -> Unit {
    override fun invoke(message: String) {
        MyTitleDialog.onShow(
            owner,
            strContent = message,
            okClickBack = UpdateLoginPasswordCloseCallback(owner)
        )
    }
}
