/*
 * Binds one category to an edit callback, giving a no-argument action that passes that same
 * category on every call.
 */
package com.peldatix.admin.presentation.products

import com.peldatix.admin.data.remote.CategoryDto

internal class EditCategoryAction(
    private val onEditCategory: (CategoryDto) -> Unit,
    private val category: CategoryDto,
) : Function0<Unit> {
    override operator fun invoke() {
        onEditCategory(category)
    }
}
