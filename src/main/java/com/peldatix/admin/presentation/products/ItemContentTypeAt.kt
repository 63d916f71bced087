/*
 * Adapts a per-item content-type function to an index lookup into items, and an out-of-range index
 * throws.
 */
package com.peldatix.admin.presentation.products


internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
