/*
 * Maps a list index to the content type of the array element at that index.
 */
package com.peldatix.admin.presentation.live

class ArrayItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: Array<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
