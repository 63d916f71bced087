/*
 * Renders one visitor card for each lazy-list index. The index selects a visitor from the held
 * list. Per-visitor click lambdas then bind that visitor's phone and name to the shared callbacks
 * before passing them to VisitorCard.
 */
package com.peldatix.admin.presentation.telemetry

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.peldatix.admin.domain.model.LiveVisitor

internal class VisitorListItem(
    private val items: List<LiveVisitor>,
    private val onWhatsAppClick: (String, String) -> Unit,
    private val onCallClick: (String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val visitor = items[index]
        // Keyed on both the callback and the visitor, so a different visitor at this index gets a
        // fresh lambda instead of one still holding the old phone and name.
        val onWhatsAppClickVisitor = remember(onWhatsAppClick, visitor) {
            { onWhatsAppClick(visitor.userPhone, visitor.userName) }
        }
        val onCallClickVisitor = remember(onCallClick, visitor) {
            { onCallClick(visitor.userPhone) }
        }
        VisitorCard(
            visitor = visitor,
            onWhatsAppClick = onWhatsAppClickVisitor,
            onCallClick = onCallClickVisitor
        )
    }
}
