/*
 * Maps an index to the non-null key of the list item at that index.
 */
package com.peldatix.admin.presentation.staff

class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
