/*
 * Adds or removes one country code in a shared snapshot list, for use as a no-argument click
 * callback.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ProductFormCountryToggle(
    private val isChecked: Boolean,
    private val selectedCountries: SnapshotStateList<String>,
    private val code: String,
) : () -> Unit {
    override fun invoke() {
        // The direction comes from isChecked as fixed at construction, not from the list's current
        // contents.
        if (isChecked) {
            selectedCountries.remove(code)
        } else {
            selectedCountries.add(code)
        }
    }
}
