/*
 * Fills a dropdown menu with one item per order status, each of which reports its status code to
 * the caller and then closes the menu.
 */
package com.peldatix.admin.presentation.orders

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.StatusMenuContent(
    onUpdateStatus: (String) -> Unit,
    showStatusMenu: MutableState<Boolean>,
) {
    // The first value of each pair is the code sent to onUpdateStatus, and the second is only the
    // displayed label.
    val statusOptions = listOf(
        "PENDING" to "🕒 قيد الانتظار (PENDING)",
        "PROCESSING" to "⚙️ قيد التجهيز (PROCESSING)",
        "SHIPPED" to "🚚 تم الشحن (SHIPPED)",
        "DELIVERED" to "✅ تم التسليم بنجاح (DELIVERED)",
        "CANCELLED" to "❌ إلغاء الطلب (CANCELLED)",
    )

    statusOptions.forEach { (statusCode, label) ->
        DropdownMenuItem(
            text = {
                Text(text = label)
            },
            onClick = remember(onUpdateStatus, statusCode) {
                {
                    // The choice is reported before the shared flag is set false to close the
                    // menu, and the click lambda is remembered per callback and code.
                    onUpdateStatus(statusCode)
                    showStatusMenu.value = false
                }
            },
        )
    }
}
