package com.peldatix.admin.presentation.live

class ItemKeyAt(
    private val key: ((item: Any?) -> Any),
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // Turns an item key function into an index lookup, and the index must fall within items.
        return key.invoke(items[index])
    }
}
