/*
 * Immutable screen state for support rooms, covering the room list and category filter, the active
 * room with its participants and local mic and camera flags, catalog products with an optional
 * pinned one, chat messages, and status flags.
 */
package com.peldatix.admin.presentation.support

import com.peldatix.admin.data.remote.ProductResponse
import com.peldatix.admin.domain.model.LiveComment
import com.peldatix.admin.domain.model.LiveRoomParticipant
import com.peldatix.admin.domain.model.LivestreamRoom
import com.peldatix.admin.domain.model.PinnedProduct

/**
 * Defaults describe an idle, empty screen: no rooms, ALL category, no active room, mic and video
 * unmuted, front camera, catalog closed.
 */
data class SupportRoomsUiState(
    val isLoading: Boolean = false,
    val rooms: List<LivestreamRoom> = emptyList(),
    val selectedCategory: SupportRoomCategory = SupportRoomCategory.ALL,
    val activeRoom: LivestreamRoom? = null,
    val participants: List<LiveRoomParticipant> = emptyList(),
    val isMicMuted: Boolean = false,
    val isVideoMuted: Boolean = false,
    val isFrontCamera: Boolean = true,
    // Catalog
    val catalogProducts: List<ProductResponse> = emptyList(),
    val pinnedProduct: PinnedProduct? = null,
    // Chat
    val chatMessages: List<LiveComment> = emptyList(),
    val isCatalogOpen: Boolean = false,
    val isCreatingRoom: Boolean = false,
    val error: String? = null
)
