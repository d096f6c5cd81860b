/*
 * Shows the given message in a title dialog; pressing OK finishes the owning pay-password
 * activity.
 */
package com.quabemex.ygw.view.activity.mine.set

import com.example.xutils.dialog.MyTitleDialog

class UpdatePayPasswordDoneCallback(private val owner: UpdatePayPasswordActivity) : (String) -> Unit {
    override fun invoke(message: String) {
        MyTitleDialog.onShow(
            owner,
            strContent = message,
            okClickBack = UpdatePayPasswordCloseCallback(owner)
        )
    }
}
