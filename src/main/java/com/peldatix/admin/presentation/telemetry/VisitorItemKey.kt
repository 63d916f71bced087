package com.peldatix.admin.presentation.telemetry

private class VisitorItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * Index must be within items; the key comes from the item at that position.
     */
    operator override fun invoke(index: Int) = key(items[index])
}
