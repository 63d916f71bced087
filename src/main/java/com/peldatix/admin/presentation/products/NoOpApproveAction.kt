/*
 * Callback that takes no arguments and does nothing when the approve action is invoked.
 */
package com.peldatix.admin.presentation.products

internal class NoOpApproveAction : Function0<Unit> {
    override fun invoke() {
    }
}
