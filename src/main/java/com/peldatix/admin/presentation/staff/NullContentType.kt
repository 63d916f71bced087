package com.peldatix.admin.presentation.staff

// Returns null for every item, whatever the item is.
object NullContentType : (Any?) -> Any? {
    /**
     * The item is ignored, so all items share the same null content type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
