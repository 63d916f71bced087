/*
 * A content-type function that returns null for every value passed.
 */
package com.peldatix.admin.presentation.products


internal object NullContentType : Function1<Any?, Nothing?> {
    override operator fun invoke(value: Any?): Nothing? = null
}
