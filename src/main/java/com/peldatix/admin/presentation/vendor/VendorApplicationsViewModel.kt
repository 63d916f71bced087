/*
 * Holds the vendor-applications screen state in one StateFlow. It loads one page of up to 50
 * applications, filtered by status and search text, and sends approve or reject reviews. The
 * filter setters write into the state first and then reload, because the load reads its filters
 * from that state. After a successful review the list is edited locally, the selection and detail
 * view are cleared, a success message is set, and a reload follows. Errors stay in the state until
 * clearMessages runs.
 */
package com.peldatix.admin.presentation.vendor

import android.util.Log
import com.google.gson.Gson
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldatix.admin.data.remote.OrderProductApi
import com.peldatix.admin.data.remote.ReviewVendorApplicationRequest
import com.peldatix.admin.data.remote.VendorApplicationDto
import com.peldatix.admin.domain.model.ApiResponse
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
class VendorApplicationsViewModel @Inject constructor(
    private val orderProductApi: OrderProductApi
) : ViewModel() {

    private val _uiState = MutableStateFlow(VendorApplicationsUiState())
    val uiState: StateFlow<VendorApplicationsUiState> = _uiState.asStateFlow()
    /**
     * Holds the running load so the next call can cancel it; review coroutines are not tracked
     * here.
     */
    private var loadJob: Job? = null

    init {
        loadApplications()
    }

    fun loadApplications() {
        // Each call cancels the load still running, so only the newest query's response sets the
        // list.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Clearing error here stops a message from an earlier failure from staying on screen
            // during the new load.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                // "ALL" is sent as null instead of as a literal status value.
                val status = if (_uiState.value.selectedStatus == "ALL") null else _uiState.value.selectedStatus
                // A blank or whitespace-only query such as "  " becomes null.
                val query = _uiState.value.searchQuery.takeIf { it.isNotBlank() }
                
                // Only the first page is fetched, so totalApplications can exceed the shown list,
                // for example 120 total with 50 shown.
                val response = orderProductApi.getVendorApplications(
                    page = 0,
                    size = 50,
                    status = status,
                    search = query
                )
                
                // Both an HTTP success and a non-null data field are needed; a success with null
                // data falls into the else branch.
                if (response.isSuccessful && response.body()?.data != null) {
                    val page = response.body()!!.data!!
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        applications = page.content,
                        totalApplications = page.totalElements
                    )
                } else {
                    // Emptying the list keeps results from an earlier filter from showing under
                    // the new one; the server message is used, else a fixed fallback.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        applications = emptyList(),
                        error = messageOf(response) ?: "فشل تحميل طلبات الموردين"
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation by a newer load is not reported as an error and
                // does not overwrite that load's state.
                throw e
            } catch (e: Exception) {
                Log.e("VendorApplicationsVM", "Error loading vendor applications", e)
                // localizedMessage can be null, which leaves error null even though the load
                // failed.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    applications = emptyList(),
                    error = e.localizedMessage
                )
            }
        }
    }

    /**
     * The state is updated before loadApplications because that call reads the filter back from
     * the state.
     */
    fun setStatusFilter(status: String) {
        _uiState.value = _uiState.value.copy(selectedStatus = status)
        loadApplications()
    }

    fun setSearchQuery(query: String) {
        _uiState.value = _uiState.value.copy(searchQuery = query)
        loadApplications()
    }

    /**
     * Passing null clears the selection.
     */
    fun selectApplication(app: VendorApplicationDto?) {
        _uiState.value = _uiState.value.copy(selectedApplication = app)
    }

    fun reviewApplication(appId: Long, approved: Boolean, rejectionReason: String? = null) {
        viewModelScope.launch {
            // isReviewing is separate from isLoading, so a review and a load can show progress at
            // the same time.
            _uiState.value = _uiState.value.copy(isReviewing = true)
            try {
                // Only a rejection sends a reason, and a null reason becomes a fixed default; an
                // approval always sends null.
                val request = ReviewVendorApplicationRequest(
                    approved = approved,
                    rejectionReason = if (!approved) rejectionReason ?: "تم رفض الطلب من قبل الإدارة" else null
                )
                val resp = orderProductApi.reviewVendorApplication(appId, request)
                if (resp.isSuccessful) {
                    val message = if (approved) "تمت الموافقة على المورد وتفعيل حسابه" else "تم رفض طلب المورد"
                    // Update the reviewed entry locally until the reload completes
                    val updated = _uiState.value.applications.map {
                        // Only the entry whose id matches appId changes; if no entry matches, the
                        // list is unchanged.
                        if (it.id == appId) {
                            it.copy(
                                status = if (approved) "APPROVED" else "REJECTED",
                                rejectionReason = request.rejectionReason
                            )
                        } else {
                            it
                        }
                    }
                    // Clearing selectedApplication closes the detail view; the reload that follows
                    // replaces this local edit.
                    _uiState.value = _uiState.value.copy(
                        isReviewing = false,
                        applications = updated,
                        selectedApplication = null,
                        successMessage = message
                    )
                    // Reload to refresh the list
                    loadApplications()
                } else {
                    // On failure the list and the selection are left as they were, so the detail
                    // view stays open.
                    _uiState.value = _uiState.value.copy(
                        isReviewing = false,
                        error = messageOf(resp) ?: "فشلت معالجة الطلب"
                    )
                }
            } catch (e: Exception) {
                Log.e("VendorApplicationsVM", "Error reviewing vendor application", e)
                _uiState.value = _uiState.value.copy(
                    isReviewing = false,
                    error = e.localizedMessage
                )
            }
        }
    }

    /**
     * Clears both the error and the success message in one state update.
     */
    fun clearMessages() {
        _uiState.value = _uiState.value.copy(error = null, successMessage = null)
    }

    /** The server's message: from the body, or for an HTTP error from the ApiResponse in the error body. */
    private fun messageOf(response: Response<*>): String? = (response.body() as? ApiResponse<*>)?.message
        ?: runCatching { Gson().fromJson(response.errorBody()?.string(), ApiResponse::class.java)?.message }.getOrNull()
}
