/*
 * Builds the admin dashboard's telemetry by calling three remote APIs one after another inside one
 * coroutine and merging the results into a single immutable state that the UI observes. Each call
 * has its own try block, so a failed or unsuccessful call leaves its figures at zero and marks its
 * service OFFLINE without stopping the other calls. Loading starts when the view model is created
 * and can be started again through loadTelemetry.
 */
package com.peldatix.admin.presentation.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldatix.admin.data.remote.LivestreamApi
import com.peldatix.admin.data.remote.OrderProductApi
import com.peldatix.admin.data.remote.SupportApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AdminDashboardViewModel @Inject constructor(
    private val orderProductApi: OrderProductApi,
    private val supportApi: SupportApi,
    private val livestreamApi: LivestreamApi
) : ViewModel() {

    /**
     * Only this class writes the state, and always through copy, so each update publishes a new
     * snapshot.
     */
    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    init {
        loadTelemetry()
    }

    /**
     * Each call launches a separate coroutine and nothing cancels an earlier one, so overlapping
     * refreshes finish in any order and the last one to finish sets the state.
     */
    fun loadTelemetry() {
        viewModelScope.launch {
            // Clears any earlier error before fetching, so an old message is not shown during a
            // retry.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            try {
                var totalRev = 0.0
                var pendingCount = 0
                var totalOrders = 0L
                // These flags become true only in the success branch, so a non-2xx response or a
                // null data body counts the same as an exception.
                var ordersOk = false

                try {
                    val statsResp = orderProductApi.getOrderStats()
                    if (statsResp.isSuccessful && statsResp.body()?.data != null) {
                        val stats = statsResp.body()!!.data!!
                        totalRev = stats.totalRevenue
                        pendingCount = stats.pendingOrders.toInt()
                        totalOrders = stats.totalOrders
                        ordersOk = true
                    }
                } catch (e: Exception) {
                    ordersOk = false
                }

                var supportCount = 0
                var supportOk = false
                try {
                    val supportResponse = supportApi.getChatSessions()
                    if (supportResponse.isSuccessful && supportResponse.body()?.data != null) {
                        val sessions = supportResponse.body()!!.data!!
                        // Sessions that still need attention: flagged, unassigned or with unread messages
                        supportCount = sessions.filter { it.needsAdminReview || it.adminId == null || it.unreadCount > 0 }.size
                        supportOk = true
                    }
                } catch (e: Exception) {
                    supportOk = false
                }

                var activeStreams = 0
                var streamsOk = false
                try {
                    val liveResponse = livestreamApi.getActiveLiveRooms()
                    if (liveResponse.isSuccessful && liveResponse.body() != null) {
                        // This body is a plain list with no data wrapper; a status of "live"
                        // counts, while "ENDED" does not.
                        activeStreams = liveResponse.body()!!.filter { 
                            it.status.equals("ACTIVE", ignoreCase = true) || it.status.equals("LIVE", ignoreCase = true)
                        }.size
                        streamsOk = true
                    }
                } catch (e: Exception) {
                    activeStreams = 0
                }

                // All figures are written in one copy, so observers never see a mix of new and
                // partly loaded values.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    totalRevenue = totalRev,
                    pendingOrdersCount = pendingCount,
                    activeSupportTickets = supportCount,
                    activeStreamsCount = activeStreams,
                    totalOrdersCount = totalOrders,
                    gatewayStatus = "UP",
                    userServiceStatus = if (supportOk) "UP" else "OFFLINE",
                    orderServiceStatus = if (ordersOk) "UP" else "OFFLINE",
                    productServiceStatus = if (streamsOk) "UP" else "OFFLINE"
                )
            } catch (e: Exception) {
                // Only the error and the loading flag change here; the figures from the last
                // successful load stay on screen.
                _uiState.value = _uiState.value.copy(isLoading = false, error = e.localizedMessage)
            }
        }
    }
}
