/*
 * Turns a list index into that item's key via the key function.
 */
package com.peldatix.admin.presentation.live

class ItemKeyAt<T>(
    private val key: ((item: T) -> Any),
    private val items: List<T>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
