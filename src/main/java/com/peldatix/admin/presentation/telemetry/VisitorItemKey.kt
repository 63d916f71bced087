/*
 * Maps an index to key(items[index]), so keys follow the list order; an out-of-range index throws.
 */
package com.peldatix.admin.presentation.telemetry

import com.peldatix.admin.domain.model.LiveVisitor

internal class VisitorItemKey(
    private val key: (LiveVisitor) -> Any,
    private val items: List<LiveVisitor>
) : (Int) -> Any {
    operator override fun invoke(index: Int) = key(items[index])
}
