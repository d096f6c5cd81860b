package com.quabemex.ygw.view.activity.mine.set

import com.example.xutils.dialog.MyTitleDialog

/**
 * Shows the message in a dialog whose right button closes the pay-password screen.
 */
class UpdatePayPasswordMessage(private val owner: UpdatePayPasswordActivity) : (String) -> Unit {
    override fun invoke(message: String) {
        MyTitleDialog.onShow(
            this.owner,
            strContent = message,
            okClickBack = UpdatePayPasswordFinish(owner)
        )
    }
}
