/*
 * Wraps a per-comment content-type lambda as an index lookup into the captured comment list.
 */
package com.peldatix.admin.presentation.live

import com.peldatix.admin.domain.model.LiveComment

internal class CommentContentTypeFunction(
    private val contentType: (LiveComment) -> Any?,
    private val items: List<LiveComment>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
