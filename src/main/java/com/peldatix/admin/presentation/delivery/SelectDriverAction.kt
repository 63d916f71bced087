/*
 * Click handler that marks a driver selected by storing only its id in shared state that readers
 * recompose on.
 */
package com.peldatix.admin.presentation.delivery

import androidx.compose.runtime.MutableState

import com.peldatix.admin.domain.model.DeliveryDriver

internal class SelectDriverAction(
    private val driver: DeliveryDriver,
    private val selectedDriverId: MutableState<Long?>,
) : Function0<Unit> {
    override fun invoke() {
        selectedDriverId.value = driver.id
    }
}
