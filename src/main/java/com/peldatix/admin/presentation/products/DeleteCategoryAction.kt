/*
 * Binds one category to a delete callback, giving a no-argument action that passes that same
 * category on every call.
 */
package com.peldatix.admin.presentation.products

import com.peldatix.admin.data.remote.CategoryDto

internal class DeleteCategoryAction(
    private val onDeleteCategory: (CategoryDto) -> Unit,
    private val category: CategoryDto,
) : Function0<Unit> {
    override operator fun invoke() {
        onDeleteCategory(category)
    }
}
