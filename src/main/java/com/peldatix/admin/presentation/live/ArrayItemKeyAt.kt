package com.peldatix.admin.presentation.live

/** itemKey mapper: returns the key of the element at the given index of the items array. */
class ArrayItemKeyAt(
    private val key: (Any) -> Any?,
    private val items: Array<Any>,
) : (Int) -> Any? {
    /**
     * Index must lie within items, or the array access throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
