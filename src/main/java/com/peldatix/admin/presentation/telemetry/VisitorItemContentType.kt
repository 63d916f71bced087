/*
 * Adapts an item-level content-type function to index lookup, so index i yields
 * contentType(items[i]).
 */
package com.peldatix.admin.presentation.telemetry

internal class VisitorItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    operator override fun invoke(index: Int) = contentType(items[index])
}
