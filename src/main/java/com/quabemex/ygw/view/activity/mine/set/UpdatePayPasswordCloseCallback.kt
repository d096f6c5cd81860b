/*
 * Finishes the owning pay-password activity when it is invoked as a dialog's OK action.
 */
package com.quabemex.ygw.view.activity.mine.set

class UpdatePayPasswordCloseCallback(private val owner: UpdatePayPasswordActivity) : () ->Unit {
    override fun invoke() {
        owner.finish()
    }
}
