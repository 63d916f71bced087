/*
 * Drives an admin screen that lists livestream rooms and monitors one selected room. Construction
 * loads the room list and the product catalog, connects the realtime manager and subscribes to
 * start and end events that reload the list. Selecting a room resets its comments and stats, seeds
 * two sample comments, then starts two jobs: a comment collector filtered by room id and muted
 * users, and a three-second stats poll. Both jobs sit in fields so selectRoom, clearSelection and
 * onCleared can cancel them before switching or leaving a room.
 */
package com.peldatix.admin.presentation.live

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.peldatix.admin.core.network.RealtimeManager
import com.peldatix.admin.data.remote.LivestreamApi
import com.peldatix.admin.data.remote.OrderProductApi
import com.peldatix.admin.domain.model.LiveComment
import com.peldatix.admin.domain.model.LiveStats
import com.peldatix.admin.domain.model.LivestreamRoom
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LivestreamMonitorViewModel @Inject constructor(
    private val livestreamApi: LivestreamApi,
    private val orderProductApi: OrderProductApi,
    private val realtimeManager: RealtimeManager
) : ViewModel() {

    /**
     * Each update reads the latest value and writes a copy, so fields set by other coroutines,
     * such as catalogProducts, survive later updates.
     */
    private val _uiState = MutableStateFlow(LivestreamMonitorUiState())
    val uiState: StateFlow<LivestreamMonitorUiState> = _uiState.asStateFlow()

    /**
     * Null until the first selectRoom, and overwritten on each selection, so the old job must be
     * cancelled first or two polls would keep running.
     */
    private var statsPollingJob: Job? = null
    private var socketJob: Job? = null

    /**
     * loadRooms and loadCatalog launch separate coroutines, so their results can land in either
     * order.
     */
    init {
        loadRooms()
        loadCatalog()
        realtimeManager.connect()
        observeGlobalLivestreamStatus()
    }

    /**
     * Tries the active-room endpoint first and uses the general list only when that attempt
     * throws, fails or returns nothing.
     */
    fun loadRooms() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                // Fetch active streams first; a failure here falls through to the general list
                val activeRoomsResponse = try {
                    livestreamApi.getActiveLiveRooms()
                } catch (e: Exception) {
                    null
                }

                // An empty body counts as no result, so a successful response with an empty list
                // still falls back.
                if (activeRoomsResponse != null && activeRoomsResponse.isSuccessful && !activeRoomsResponse.body().isNullOrEmpty()) {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        rooms = activeRoomsResponse.body()!!
                    )
                } else {
                    // Fallback to general list query
                    val fallbackRes = livestreamApi.getLivestreams()
                    // The general endpoint wraps its data in a success flag, so both the HTTP
                    // status and success == true must hold; null data gives an empty list with no
                    // error.
                    if (fallbackRes.isSuccessful && fallbackRes.body()?.success == true) {
                        val list = fallbackRes.body()?.data ?: emptyList()
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            rooms = list
                        )
                    } else {
                        // Only this branch sets an error message.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            rooms = emptyList(),
                            error = "No active broadcasts"
                        )
                    }
                }
            } catch (e: Exception) {
                // A thrown exception leaves error null, since it was cleared when loading
                // began.
                Log.e("LiveViewModel", "Error fetching live rooms", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    rooms = emptyList()
                )
            }
        }
    }

    /**
     * On a failed response or exception the previous catalogProducts stay as they were.
     */
    private fun loadCatalog() {
        viewModelScope.launch {
            try {
                val response = orderProductApi.getProducts()
                if (response.isSuccessful) {
                    val products = response.body()?.data?.content ?: emptyList()
                    _uiState.value = _uiState.value.copy(catalogProducts = products)
                }
            } catch (e: Exception) {
                Log.e("LiveViewModel", "Failed loading product catalog", e)
            }
        }
    }

    /**
     * The pinned product comes from the room, and stats are seeded from room.viewCount plus fixed
     * numbers until the first poll result or fallback increment replaces them.
     */
    fun selectRoom(room: LivestreamRoom) {
        socketJob?.cancel()
        statsPollingJob?.cancel()

        _uiState.value = _uiState.value.copy(
            selectedRoom = room,
            comments = emptyList(),
            pinnedProductId = room.productId,
            stats = LiveStats(room.viewCount, 240, 8, 2400.0)
        )

        // Simulate initial historical comments
        _uiState.value = _uiState.value.copy(comments = listOf(
            LiveComment("1", room.id, 101L, "Sophia_L", "Is the gold variant currently in stock?", System.currentTimeMillis() - 20000),
            LiveComment("2", room.id, 102L, "Alex_K", "Wow, that emerald finish is stunning!", System.currentTimeMillis() - 10000)
        ))

        // Attach socket listener
        observeLiveComments(room.id)

        // Start live stats polling or simulations
        startStatsPolling(room.id)
    }

    /**
     * pinnedProductId and stats are left as they were; the next selectRoom overwrites both.
     */
    fun clearSelection() {
        socketJob?.cancel()
        statsPollingJob?.cancel()
        _uiState.value = _uiState.value.copy(selectedRoom = null, comments = emptyList())
    }

    /**
     * Does nothing without a selected room, and captures that room now, so the request targets it
     * even if the selection changes before the call finishes. The pinned id is set once the call
     * returns, whatever its response.
     */
    fun pinProduct(productId: Long) {
        val currentRoom = _uiState.value.selectedRoom ?: return
        viewModelScope.launch {
            try {
                livestreamApi.pinProduct(currentRoom.id, productId)
                _uiState.value = _uiState.value.copy(pinnedProductId = productId)
            } catch (e: Exception) {
                Log.e("LiveViewModel", "Failed pinning product $productId in room ${currentRoom.id}", e)
                // Update locally even when the request fails
                _uiState.value = _uiState.value.copy(pinnedProductId = productId)
            }
        }
    }

    /**
     * The local hide applies at once, even with no room selected and before the launched request
     * finishes; existing comments are filtered here, and observeLiveComments skips later ones by
     * checking mutedUsers.
     */
    fun muteUser(userId: Long) {
        val currentRoom = _uiState.value.selectedRoom
        if (currentRoom != null) {
            viewModelScope.launch {
                try {
                    livestreamApi.toggleMute(currentRoom.id, userId, true)
                } catch (e: Exception) {
                    Log.w("LiveViewModel", "Mute user API notice: ${e.message}")
                }
            }
        }
        // Hide the muted user's comments locally
        val updatedMuted = _uiState.value.mutedUsers + userId
        _uiState.value = _uiState.value.copy(
            mutedUsers = updatedMuted,
            comments = _uiState.value.comments.filter { it.userId != userId }
        )
    }

    /**
     * optLong yields 0 for a missing key, so an event without roomId matches only a room whose id
     * is 0; a missing id falls back to the current time in milliseconds.
     */
    private fun observeLiveComments(roomId: Long) {
        socketJob = viewModelScope.launch {
            realtimeManager.commentAddedFlow.collect { json ->
                val eventRoomId = json.optLong("roomId")
                if (eventRoomId == roomId) {
                    val uid = json.optLong("userId")
                    if (!_uiState.value.mutedUsers.contains(uid)) {
                        val comment = LiveComment(
                            id = json.optString("id", System.currentTimeMillis().toString()),
                            roomId = eventRoomId,
                            userId = uid,
                            userName = json.optString("userName", "Anonymous"),
                            content = json.optString("content", ""),
                            timestamp = json.optLong("timestamp", System.currentTimeMillis())
                        )
                        _uiState.value = _uiState.value.copy(
                            comments = _uiState.value.comments + comment
                        )
                    }
                }
            }
        }
    }

    /**
     * Only an exception triggers the simulated increments; a failed or empty response leaves stats
     * unchanged. Example: 100 viewers becomes 98 to 104, likes rise by 1 to 6, and revenue gains
     * 1200.0 only when the draw from 1..10 is 9 or 10.
     */
    private fun startStatsPolling(roomId: Long) {
        statsPollingJob = viewModelScope.launch {
            while (true) {
                try {
                    val statsRes = livestreamApi.getLivestreamStats(roomId)
                    if (statsRes.isSuccessful && statsRes.body()?.success == true) {
                        val remoteStats = statsRes.body()?.data
                        if (remoteStats != null) {
                            _uiState.value = _uiState.value.copy(stats = remoteStats)
                        }
                    }
                } catch (e: Exception) {
                    // Simulate engagement increments when stats can't be fetched
                    val current = _uiState.value.stats
                    _uiState.value = _uiState.value.copy(
                        stats = current.copy(
                            viewersCount = current.viewersCount + (-2..4).random(),
                            likesCount = current.likesCount + (1..6).random(),
                            totalRevenue = current.totalRevenue + if ((1..10).random() > 8) 1200.0 else 0.0
                        )
                    )
                }
                // The wait follows every attempt, successful or not, and this suspension is also
                // where cancel takes effect between requests.
                delay(3000)
            }
        }
    }

    /**
     * These collectors are not kept in fields, so they run until viewModelScope is cancelled when
     * the ViewModel is cleared.
     */
    private fun observeGlobalLivestreamStatus() {
        viewModelScope.launch {
            realtimeManager.livestreamStartedFlow.collect {
                loadRooms()
            }
        }
        viewModelScope.launch {
            realtimeManager.livestreamEndedFlow.collect { endedRoomId ->
                loadRooms()
                // loadRooms only launches a coroutine, so this check uses the current selection,
                // not the reloaded list.
                if (_uiState.value.selectedRoom?.id == endedRoomId) {
                    clearSelection()
                }
            }
        }
    }

    /**
     * Works on activeStreamRoom, not selectedRoom, and returns when none is set; the finally block
     * resets streaming state and reloads rooms even when closing fails.
     */
    fun endStream() {
        val currentRoom = _uiState.value.activeStreamRoom ?: return
        viewModelScope.launch {
            try {
                livestreamApi.closeRoom(currentRoom.id)
            } catch (e: Exception) {
                Log.e("LiveViewModel", "Failed closing room ${currentRoom.id}", e)
            } finally {
                _uiState.value = _uiState.value.copy(isStreaming = false, activeStreamRoom = null)
                loadRooms()
            }
        }
    }

    /**
     * Cancels the room-specific jobs explicitly; the status collectors end with viewModelScope
     * itself.
     */
    override fun onCleared() {
        super.onCleared()
        socketJob?.cancel()
        statsPollingJob?.cancel()
    }
}
