package com.peldatix.admin.presentation.products

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import com.peldatix.admin.data.remote.CategoryDto
import kotlin.jvm.functions.Function4

/**
 * Renders one category card per grid cell, with edit and delete handlers bound to that cell's
 * category.
 */
private class CategoryGridItem(
    private val items: List<CategoryDto>,
    private val onEditCategory: (CategoryDto) -> Unit,
    private val onDeleteCategory: (CategoryDto) -> Unit,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyGridItemScope, p2: Int, p3: Composer, p4: Int) {
        // Fill in the change bits for the scope and the index that the caller left undecided.
        var dirty = p4
        if ((p4 and 0xe) == 0) {
            // For the scope slot, 4 means changed and 2 unchanged; 32 and 16 mean the same for the
            // index.
            dirty = dirty or if (p3.changed(p1)) 4 else 2
        }
        if ((p4 and 0x70) == 0) {
            dirty = dirty or if (p3.changed(p2)) 32 else 16
        }
        // 146 is the unchanged pattern for every tracked input; only then, and if the composer
        // allows, is the cell skipped.
        if ((dirty and 0x2db) == 146 && p3.skipping) {
            p3.skipToGroupEnd()
        } else {
            val changed1 = dirty and 0xe
            // The grid supplies the index, which must be within items.
            val category = items[p2]

            // Remembered edit callback, recreated when the callback or the category changes.
            p3.startReplaceableGroup(-151405251)
            val invalidEdit = p3.changed(onEditCategory) or
                (((changed1 and 0x70) xor 0x30) > 32 && p3.changed(category) || (changed1 and 0x30) == 32)
            val rememberedEdit = p3.rememberedValue()
            val onEdit: () -> Unit
            // Composer.Empty marks a slot with nothing stored yet, so the first pass always builds
            // a new handler.
            if (!invalidEdit && rememberedEdit !== Composer.Empty) {
                @Suppress("UNCHECKED_CAST")
                onEdit = rememberedEdit as () -> Unit
            } else {
                onEdit = EditCategoryAction(onEditCategory, category)
                p3.updateRememberedValue(onEdit)
            }
            p3.endReplaceableGroup()

            // Remembered delete callback, recreated when the callback or the category changes.
            p3.startReplaceableGroup(-151405190)
            val invalidDelete = p3.changed(onDeleteCategory) or
                (((changed1 and 0x70) xor 0x30) > 32 && p3.changed(category) || (changed1 and 0x30) == 32)
            val rememberedDelete = p3.rememberedValue()
            val onDelete: () -> Unit
            if (!invalidDelete && rememberedDelete !== Composer.Empty) {
                @Suppress("UNCHECKED_CAST")
                onDelete = rememberedDelete as () -> Unit
            } else {
                onDelete = DeleteCategoryAction(onDeleteCategory, category)
                p3.updateRememberedValue(onDelete)
            }
            p3.endReplaceableGroup()

            CategoryLuxuryCard(
                category = category,
                onEdit = onEdit,
                onDelete = onDelete,
                composer = p3,
                changed = (changed1 shr 3) and 0xe,
            )
        }
    }
}
