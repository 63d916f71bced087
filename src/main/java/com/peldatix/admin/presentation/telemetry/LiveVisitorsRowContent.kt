/*
 * Supplies the content of a lazy row as a function applied to a LazyListScope. It adds four items
 * in a fixed order: two delegated filter composables, then two filter chips. All four share the
 * current filter string and the change callback. The chip counts are recomputed from the visitor
 * list each time their item composes.
 */
package com.peldatix.admin.presentation.telemetry

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.remember
import com.peldatix.admin.domain.model.LiveVisitor

internal class LiveVisitorsRowContent(
    private val visitors: List<LiveVisitor>,
    private val platformFilter: String,
    private val onFilterChange: (String) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(row: LazyListScope) {
        row.item { PlatformFilterItem(visitors, platformFilter, onFilterChange) }
        row.item { AppFilterItem(visitors, platformFilter, onFilterChange) }
        row.item {
            // Counts by substring match, so any platform containing WEB is counted, but the chip
            // shows as selected only when the filter equals WEB exactly.
            val count = visitors.count { it.platform.contains("WEB") }
            FilterChipItem(
                label = "🌐 متصفح الويب ($count)",
                isSelected = platformFilter == "WEB",
                onClick = remember(onFilterChange) { { onFilterChange("WEB") } }
            )
        }
        row.item {
            // Only visitors with a positive cart count are included; for example, cart counts of
            // 0, 2 and 5 give a count of 2.
            val count = visitors.count { it.cartItemCount > 0 }
            FilterChipItem(
                label = "🛒 لديهم سلة ($count)",
                isSelected = platformFilter == "HAS_CART",
                onClick = remember(onFilterChange) { { onFilterChange("HAS_CART") } }
            )
        }
    }
}
