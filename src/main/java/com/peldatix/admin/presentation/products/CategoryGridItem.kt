package com.peldatix.admin.presentation.products

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.peldatix.admin.data.remote.CategoryDto

/**
 * Renders one category card per grid cell, with edit and delete handlers bound to that cell's
 * category.
 */
@Composable
internal fun LazyGridItemScope.CategoryGridItem(
    items: List<CategoryDto>,
    onEditCategory: (CategoryDto) -> Unit,
    onDeleteCategory: (CategoryDto) -> Unit,
    index: Int,
) {
    // The grid supplies the index, which must be within items.
    val category = items[index]

    // Remembered edit callback, recreated when the callback or the category changes.
    val onEdit = remember(onEditCategory, category) { EditCategoryAction(onEditCategory, category) }

    // Remembered delete callback, recreated when the callback or the category changes.
    val onDelete = remember(onDeleteCategory, category) { DeleteCategoryAction(onDeleteCategory, category) }

    CategoryLuxuryCard(
        category = category,
        onEdit = onEdit,
        onDelete = onDelete,
    )
}
