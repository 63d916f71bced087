/*
 * Content-type function that returns null for every item, whatever it is.
 */
package com.peldatix.admin.presentation.telemetry

internal object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
