/*
 * Wraps the category form's state holders as a no-argument submit action. It reads the current
 * field values at call time and passes them to onSubmit only when name and slug are both
 * non-blank.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.runtime.MutableState

internal class CategoryFormSubmit(
    private val onSubmit: (String, String, String, String, String, Boolean, Boolean) -> Unit,
    private val name: MutableState<String>,
    private val slug: MutableState<String>,
    private val nameAr: MutableState<String>,
    private val description: MutableState<String>,
    private val imageUrl: MutableState<String>,
    private val showInMenu: MutableState<Boolean>,
    private val showOnHome: MutableState<Boolean>,
) : Function0<Unit> {
    override operator fun invoke() {
        if (name.value.isNotBlank() && slug.value.isNotBlank()) {
            // Argument order is name, nameAr, slug, description, imageUrl, showInMenu, showOnHome,
            // which differs from the constructor's order.
            onSubmit(
                name.value,
                nameAr.value,
                slug.value,
                description.value,
                imageUrl.value,
                showInMenu.value,
                showOnHome.value,
            )
        }
    }
}
