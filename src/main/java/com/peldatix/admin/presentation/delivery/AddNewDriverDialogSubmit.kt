package com.peldatix.admin.presentation.delivery

import androidx.compose.runtime.MutableState

/**
 * Reads the fields at call time, sending the latest values.
 */
@Suppress("Unused")
internal class AddNewDriverDialogSubmit(
    private val onAdd: (String, String, String, String, String, String) -> Unit,
    private val nameDelegate: MutableState<String>,
    private val phoneDelegate: MutableState<String>,
    private val emailDelegate: MutableState<String>,
    private val vehicleTypeDelegate: MutableState<String>,
    private val plateDelegate: MutableState<String>,
    private val zoneDelegate: MutableState<String>
) : Function0<Unit> {
    /**
     * All six are Strings; the compiler won't catch a swapped order.
     */
    override fun invoke() = onAdd(
        nameDelegate.value,
        phoneDelegate.value,
        emailDelegate.value,
        vehicleTypeDelegate.value,
        plateDelegate.value,
        zoneDelegate.value
    )
}
