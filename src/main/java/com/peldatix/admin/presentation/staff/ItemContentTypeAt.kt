/*
 * Maps an index to the content type of the list item at that index.
 */
package com.peldatix.admin.presentation.staff

class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any?{
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
