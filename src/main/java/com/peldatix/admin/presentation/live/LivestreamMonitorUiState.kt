/*
 * Holds one immutable snapshot of the livestream monitor screen: the room list, the selected room
 * with its comments, catalog products, pinned product, stats, muted users, error text and whether
 * a stream is active.
 */
package com.peldatix.admin.presentation.live

import com.peldatix.admin.data.remote.ProductResponse
import com.peldatix.admin.domain.model.LiveComment
import com.peldatix.admin.domain.model.LiveStats
import com.peldatix.admin.domain.model.LivestreamRoom

/**
 * Defaults describe an idle screen with nothing loaded, no room selected or streaming, all-zero
 * stats and no error.
 */
data class LivestreamMonitorUiState(
    val isLoading: Boolean = false,
    val rooms: List<LivestreamRoom> = emptyList(),
    val selectedRoom: LivestreamRoom? = null,
    val comments: List<LiveComment> = emptyList(),
    val catalogProducts: List<ProductResponse> = emptyList(),
    val pinnedProductId: Long? = null,
    val stats: LiveStats = LiveStats(0, 0, 0, 0.0),
    val mutedUsers: List<Long> = emptyList(),
    val error: String? = null,
    val isStreaming: Boolean = false,
    val activeStreamRoom: LivestreamRoom? = null
)
