package com.peldatix.admin.presentation.live

/** contentType mapper: returns null for any item. */
object NullContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item gives all items the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
