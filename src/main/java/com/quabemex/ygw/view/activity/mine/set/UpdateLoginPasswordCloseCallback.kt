/*
 * Finishes the owning login-password activity when it is invoked as a dialog's OK action.
 */
package com.quabemex.ygw.view.activity.mine.set

class UpdateLoginPasswordCloseCallback(private val owner: UpdateLoginPasswordActivity) : () ->Unit {
    override fun invoke() {
        owner.finish()
    }
}
