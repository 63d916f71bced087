/*
 * Maps a category to its id as an untyped key value.
 */
package com.peldatix.admin.presentation.products

import com.peldatix.admin.data.remote.CategoryDto

internal object CategoryIdKey : Function1<CategoryDto, Any?> {
    override operator fun invoke(category: CategoryDto): Any? {
        return category.id
    }
}
