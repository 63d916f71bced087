package com.peldatix.admin.presentation.live

/** itemKey mapper: indeks bo'yicha items massividagi elementning kalitini qaytaradi. */
class ArrayItemKeyAt(
    private val key: (Any) -> Any?,
    private val items: Array<Any>,
) : (Int) -> Any? {
    /**
     * Index must lie within items, or the array access throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
