/*
 * Fetches one page of orders from the remote API, filtered by the selected status, and publishes
 * every change as a new immutable state through a StateFlow. It also updates an order's status.
 * All methods share that single state and rewrite it with copy, so each writer keeps the fields it
 * does not touch. A load starts as soon as the view model is created. Changing the filter stores
 * the new status before reloading, because the load reads the filter from state. A successful
 * status update patches the list in place and then reloads it. Failures become text in error,
 * which stays until clearMessages runs.
 */
package com.peldatix.admin.presentation.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.peldatix.admin.data.remote.OrderProductApi
import com.peldatix.admin.data.remote.UpdateStatusRequest
import com.peldatix.admin.domain.model.ApiResponse

import com.google.gson.Gson

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import retrofit2.Response

@HiltViewModel
class OrderManagementViewModel @Inject constructor(
    private val orderProductApi: OrderProductApi
) : ViewModel() {

    /**
     * Each update assigns a fresh copy, so collectors receive a new value for every change.
     */
    private val _uiState = MutableStateFlow(OrderManagementUiState())
    val uiState: StateFlow<OrderManagementUiState> = _uiState.asStateFlow()

    // The load in flight; the next load cancels it, so an older answer can't replace a newer one.
    private var loadJob: Job? = null

    init {
        loadOrders()
    }

    fun loadOrders() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Clears the previous error at the start of a load but keeps the old orders visible
            // until a result arrives.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                // The "ALL" filter sends no status at all. Any other value is passed to the API
                // unchanged.
                val status = if (_uiState.value.selectedStatus == "ALL") null else _uiState.value.selectedStatus
                // Only the first page, with at most 50 orders, is fetched. totalOrders can
                // therefore exceed orders.size, for example 120 against 50.
                val response = orderProductApi.getOrders(page = 0, size = 50, status = status)
                if (response.isSuccessful) {
                    val pageData = response.body()?.data
                    if (pageData != null) {
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            orders = pageData.content,
                            totalOrders = pageData.totalElements
                        )
                    } else {
                        // An HTTP success with no data in the body counts as a failure. It empties
                        // the list and uses the body's message when present.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            orders = emptyList(),
                            error = response.body()?.message ?: "Failed loading orders"
                        )
                    }
                } else {
                    // For an HTTP error status, messageOf reads the server's message from the
                    // error body. The fixed text is used only if that yields null.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        orders = emptyList(),
                        error = messageOf(response) ?: "Failed loading orders"
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that a load cancelled by a newer loadOrders ends quietly, instead of
                // falling into the generic handler and writing an error over the newer state.
                throw e
            } catch (e: Exception) {
                android.util.Log.e("OrderManagementVM", "Error loading orders", e)
                // localizedMessage may be null, so error can end up null even though the load
                // failed.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    orders = emptyList(),
                    error = e.localizedMessage
                )
            }
        }
    }

    fun setStatusFilter(status: String) {
        _uiState.value = _uiState.value.copy(selectedStatus = status)
        // Runs after the filter is stored, so the new load reads the status just chosen.
        loadOrders()
    }

    fun setSearchQuery(query: String) {
        // Only records the text. No reload is started here.
        _uiState.value = _uiState.value.copy(searchQuery = query)
    }

    fun updateOrderStatus(orderId: Long, newStatus: String, trackingNumber: String? = null) {
        // This job is not tracked in loadJob, so a later loadOrders does not cancel a status
        // update.
        viewModelScope.launch {
            try {
                val response = orderProductApi.updateOrderStatus(orderId, UpdateStatusRequest(newStatus, trackingNumber))
                if (response.isSuccessful) {
                    // Patching the matching order locally shows the new status at once, before the
                    // follow-up reload returns.
                    _uiState.value = _uiState.value.copy(
                        successMessage = "Order #$orderId updated to $newStatus",
                        orders = _uiState.value.orders.map { order ->
                            if (order.id == orderId) order.copy(status = newStatus) else order
                        }
                    )
                    // Reload from the server
                    loadOrders()
                } else {
                    _uiState.value = _uiState.value.copy(
                        error = messageOf(response) ?: "Failed updating status"
                    )
                }
            } catch (e: Exception) {
                // On an exception the orders list is left as it was. Only the error text changes.
                _uiState.value = _uiState.value.copy(error = e.localizedMessage)
            }
        }
    }

    fun clearMessages() {
        // Resets both messages together and leaves every other field unchanged.
        _uiState.value = _uiState.value.copy(error = null, successMessage = null)
    }

    /** The server's message: from the body, or for an HTTP error from the ApiResponse in the error body. */
    private fun messageOf(response: Response<*>): String? = (response.body() as? ApiResponse<*>)?.message
        ?: runCatching { Gson().fromJson(response.errorBody()?.string(), ApiResponse::class.java)?.message }.getOrNull()
}
