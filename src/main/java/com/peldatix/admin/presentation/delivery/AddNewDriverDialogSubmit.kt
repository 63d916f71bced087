/*
 * Reads the six driver field states when submission runs and hands their current text to the add
 * callback in one call.
 */
package com.peldatix.admin.presentation.delivery

import androidx.compose.runtime.MutableState

@Suppress("Unused")
internal class AddNewDriverDialogSubmit(
    private val onAdd: (String, String, String, String, String, String) -> Unit,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val email: MutableState<String>,
    private val vehicleType: MutableState<String>,
    private val plate: MutableState<String>,
    private val zone: MutableState<String>
) : Function0<Unit> {
    /**
     * The states are read at call time, not at construction, so later edits are included; since
     * all six arguments are plain strings, their order (name, phone, email, vehicle type, plate,
     * zone) must match the callback's.
     */
    override fun invoke() = onAdd(
        name.value,
        phone.value,
        email.value,
        vehicleType.value,
        plate.value,
        zone.value
    )
}
