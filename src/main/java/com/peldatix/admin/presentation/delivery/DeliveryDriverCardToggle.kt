/*
 * Function object whose every invocation forwards once to the wrapped toggle callback.
 */
package com.peldatix.admin.presentation.delivery

internal class DeliveryDriverCardToggle(private val onToggleStatus: () -> Unit) : () -> Unit {
    override fun invoke() {
        onToggleStatus()
    }
}
