/*
 * A reusable click handler that, when invoked, writes its fixed order into the shared
 * selectedOrder state, replacing any earlier selection.
 */
package com.peldatix.admin.presentation.delivery

import androidx.compose.runtime.MutableState
import com.peldatix.admin.data.remote.OrderResponse

internal class SelectOrderAction(
    private val order: OrderResponse,
    private val selectedOrder: MutableState<OrderResponse?>,
) : () -> Unit {
    override fun invoke() {
        selectedOrder.value = order
    }
}
