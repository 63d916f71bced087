/*
 * Key function that uses each visitor's id as its lazy-list key.
 */
package com.peldatix.admin.presentation.telemetry

import com.peldatix.admin.domain.model.LiveVisitor

internal object VisitorIdKey : (LiveVisitor) -> Any {
    override fun invoke(visitor: LiveVisitor) = visitor.id
}
