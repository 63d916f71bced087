/*
 * Adapts a per-item key function to an index lookup into items, and out-of-range indices throw.
 */
package com.peldatix.admin.presentation.products


internal class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}
