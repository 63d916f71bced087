/*
 * Adapts a per-item content-type function into an index lookup over the given list.
 */
package com.peldatix.admin.presentation.live

class ItemContentTypeAt(
    private val contentType: ((item: Any?) -> Any?),
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
