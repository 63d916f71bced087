package com.peldatix.admin.presentation.delivery

import androidx.compose.runtime.MutableState
import com.peldatix.admin.data.remote.OrderResponse

// Assigns only when both an order and a driver have been chosen.
internal fun assignOrderAction(
    selectedOrder: MutableState<OrderResponse?>,
    selectedDriverId: MutableState<Long?>,
    notes: MutableState<String>,
    onAssign: (OrderResponse, Long, String) -> Unit
): () -> Unit = {
    selectedOrder.value?.let { order ->
        selectedDriverId.value?.let { driverId ->
            onAssign(order, driverId, notes.value)
        }
    }
}
