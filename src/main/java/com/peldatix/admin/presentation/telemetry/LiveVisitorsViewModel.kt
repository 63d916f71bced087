/*
 * Keeps the live-visitors screen state in a single StateFlow and fills it from the support API's
 * live telemetry call. Construction starts one load and a socket listener, and each matching
 * socket signal triggers another full load, so loads can overlap and the last to finish sets the
 * state. Tab, platform filter and search query are only stored for the UI to apply. The contact
 * helpers build WhatsApp and dialer intents from a phone number reduced to digits and plus signs.
 */
package com.peldatix.admin.presentation.telemetry

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldatix.admin.core.network.WebSocketManager
import com.peldatix.admin.data.remote.SupportApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LiveVisitorsViewModel @Inject constructor(
    private val supportApi: SupportApi,
    private val webSocketManager: WebSocketManager
) : ViewModel() {

    /**
     * Every update replaces the whole state through copy, so collectors always receive one
     * complete snapshot.
     */
    private val _uiState = MutableStateFlow(LiveVisitorsUiState())
    val uiState: StateFlow<LiveVisitorsUiState> = _uiState.asStateFlow()

    /**
     * Both start at construction, so a request is issued before any UI event arrives.
     */
    init {
        loadData()
        observeLiveSignals()
    }

    // Reloads telemetry whenever a cart, visitor or order signal arrives over the socket.
    private fun observeLiveSignals() {
        // Collection lasts until viewModelScope is cancelled when the ViewModel is cleared; an
        // exception is only logged and ends this listener.
        viewModelScope.launch {
            try {
                webSocketManager.globalSignalsFlow.collect { signal ->
                    if (signal != null && (signal.type.startsWith("CART_") || signal.type.startsWith("VISITOR_") || signal.type.startsWith("ORDER_"))) {
                        // Each signal launches a separate coroutine without cancelling a load
                        // already in flight.
                        loadData()
                    }
                }
            } catch (e: Exception) {
                Log.w("LiveVisitorsVM", "WebSocket signal stream error", e)
            }
        }
    }

    fun loadData() {
        viewModelScope.launch {
            // The error is cleared at the start, while the previous summary, visitors and carts
            // stay in state during the reload.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            try {
                val res = supportApi.getLiveTelemetry()
                // Non-2xx responses and successful ones with a missing body or data both fall to
                // the generic error branch.
                if (res.isSuccessful && res.body()?.data != null) {
                    val summary = res.body()!!.data!!
                    // Visitors and carts are lifted out of summary onto the state; lastRefreshed
                    // gets a fixed string, not a timestamp.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        summary = summary,
                        visitors = summary.visitors,
                        carts = summary.carts,
                        lastRefreshed = "تم التحديث للتو"
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = "تعذر جلب بيانات المتصلين"
                    )
                }
            } catch (e: Exception) {
                Log.e("LiveVisitorsVM", "Error loading telemetry", e)
                // e.message can be null, leaving errorMessage null even though the load failed.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = e.message
                )
            }
        }
    }

    /**
     * These setters only record values and never trigger a reload.
     */
    fun setActiveTab(tab: Int) {
        _uiState.value = _uiState.value.copy(activeTab = tab)
    }

    fun setPlatformFilter(filter: String) {
        _uiState.value = _uiState.value.copy(platformFilter = filter)
    }

    fun setSearchQuery(query: String) {
        _uiState.value = _uiState.value.copy(searchQuery = query)
    }

    fun openWhatsApp(context: Context, phone: String, customerName: String, cartTotal: Double? = null) {
        try {
            // For example, "+966 (55) 123-4567" becomes "+966551234567"; input with no digits
            // gives an empty phone parameter.
            val cleanPhone = phone.replace(Regex("[^0-9+]"), "")
            // The cart message needs a positive total; null, zero or a negative value gives the
            // general greeting, and the total prints via Double's toString, e.g. 250.0.
            val defaultMsg = if (cartTotal != null && cartTotal > 0) {
                "مرحباً عزيزي $customerName 👋 معك خدمة العملاء من متجر NOVARA الفاخر. نود مساعدتك في استكمال طلبك وحجز المنتجات الموجودة في سلتك بقيمة $cartTotal ر.س مع الاستفادة من الشحن الفاخر السريع."
            } else {
                "مرحباً عزيزي $customerName 👋 معك خدمة العملاء من متجر NOVARA. يسعدنا تقديم المساعدة والإجابة عن أي استفسار حول تجربة التسوق لدينا."
            }
            // Encoding keeps the spaces, Arabic text and emoji from breaking the query string.
            val encodedMsg = Uri.encode(defaultMsg)
            val url = "https://api.whatsapp.com/send?phone=$cleanPhone&text=$encodedMsg"
            
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
                // NEW_TASK lets the intent start from a non-Activity context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // If no app handles the intent, the exception is caught and only logged, so nothing is
            // shown to the user.
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("LiveVisitorsVM", "Error opening WhatsApp", e)
        }
    }

    fun dialPhone(context: Context, phone: String) {
        try {
            val cleanPhone = phone.replace(Regex("[^0-9+]"), "")
            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse("tel:$cleanPhone")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("LiveVisitorsVM", "Error dialing phone", e)
        }
    }
}
