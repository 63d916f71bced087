/*
 * Wraps a per-comment key lambda as an index lookup; an out-of-range index throws.
 */
package com.peldatix.admin.presentation.live

import com.peldatix.admin.domain.model.LiveComment

internal class CommentKeyFunction(
    private val key: (LiveComment) -> Any,
    private val items: List<LiveComment>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
