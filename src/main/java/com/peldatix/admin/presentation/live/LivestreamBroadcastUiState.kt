/*
 * Holds a live broadcast screen's state as one data class of vals, so any change means a new
 * value, such as one built with copy(). Fields cover stream and device flags, room and stream key,
 * products, comments, stats, filter settings, sale display values and status or error text.
 */
package com.peldatix.admin.presentation.live

import com.peldatix.admin.data.remote.ProductResponse
import com.peldatix.admin.domain.model.LiveComment
import com.peldatix.admin.domain.model.LiveStats
import com.peldatix.admin.domain.model.LivestreamRoom
import com.peldatix.admin.domain.model.PinnedProduct

/**
 * Every field has a default, so a bare constructor call gives a starting state, and the nullable
 * fields stay null until there is something to show.
 */
data class LivestreamBroadcastUiState(
    val isStreaming: Boolean = false,
    val isCameraActive: Boolean = true,
    val isMicMuted: Boolean = false,
    val isVideoMuted: Boolean = false,
    val isFrontCamera: Boolean = true,
    val activeRoom: LivestreamRoom? = null,
    val rtmpServerUrl: String = "rtmp://broadcast.example/live",
    val streamKey: String = "",
    val catalogProducts: List<ProductResponse> = emptyList(),
    val pinnedProduct: PinnedProduct? = null,
    val comments: List<LiveComment> = emptyList(),
    val stats: LiveStats = LiveStats(1, 0, 0, 0.0),
    val streamDurationSeconds: Long = 0L,
    val isPublishing: Boolean = false,
    val isCatalogOpen: Boolean = false,
    val selectedFilter: LiveBeautyFilter = LiveBeautyFilter.ROYAL_GOLD,
    val filterIntensity: Float = 0.85f,
    val isFilterDrawerOpen: Boolean = false,
    val liveFlashSaleTimer: String = "09:59",
    val livePurchasesBanner: String? = null,
    val liveDiscountPercent: Int = 15,
    val floatingReactionsCount: Int = 0,
    val statusMessage: String? = null,
    val error: String? = null
)
