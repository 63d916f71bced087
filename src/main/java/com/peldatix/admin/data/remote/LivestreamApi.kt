/*
 * Declares Retrofit suspend calls for admin video management and for live rooms. The admin video
 * group wraps each payload in ApiResponse, while the live room group returns bare bodies, so
 * callers unwrap the two groups differently. Every call returns a Retrofit Response, which leaves
 * HTTP status checks to the caller.
 */
package com.peldatix.admin.data.remote

import com.peldatix.admin.domain.model.ApiResponse
import com.peldatix.admin.domain.model.LiveStats
import com.peldatix.admin.domain.model.LivestreamRoom
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface LivestreamApi {

    // ---------------------------------------------------------------------------
    // Admin video endpoints (Base /api/v1/admin/videos)
    // ---------------------------------------------------------------------------
    @GET("api/v1/admin/videos")
    suspend fun getLivestreams(): Response<ApiResponse<List<LivestreamRoom>>>

    @GET("api/v1/admin/videos/{id}")
    suspend fun getLivestreamRoom(
        @Path("id") id: Long
    ): Response<ApiResponse<LivestreamRoom>>

    /**
     * The roomId argument fills the {id} segment, and the server path is insights.
     */
    @GET("api/v1/admin/videos/{id}/insights")
    suspend fun getLivestreamStats(
        @Path("id") roomId: Long
    ): Response<ApiResponse<LiveStats>>

    /**
     * The product id goes in the query string: room 5 and product 9 give
     * api/v1/admin/videos/5/pin?productId=9.
     */
    @POST("api/v1/admin/videos/{id}/pin")
    suspend fun pinProduct(
        @Path("id") roomId: Long,
        @Query("productId") productId: Long
    ): Response<ApiResponse<Unit>>

    // ---------------------------------------------------------------------------
    // Live room endpoints (Base /api/v1/live)
    // ---------------------------------------------------------------------------

    @GET("api/v1/live/rooms")
    suspend fun getActiveLiveRooms(): Response<List<LivestreamRoom>>

    @POST("api/v1/live/rooms")
    suspend fun createRoom(
        @Body request: CreateRoomRequest
    ): Response<LivestreamRoom>

    /**
     * Called with only roomId, it joins as Admin Host in host mode. A null secretCode is left out
     * of the query, and allowUnsafeNonAsciiValues lets a name written in non-ASCII letters be sent
     * as the header value.
     */
    @POST("api/v1/live/rooms/{id}/join")
    suspend fun joinRoom(
        @Path("id") roomId: Long,
        @Header(value = "X-User-Name", allowUnsafeNonAsciiValues = true) userName: String = "Admin Host",
        @Query("isHostMode") isHostMode: Boolean = true,
        @Query("secretCode") secretCode: String? = null
    ): Response<com.peldatix.admin.domain.model.LiveRoomParticipant>

    @DELETE("api/v1/live/rooms/{id}/leave")
    suspend fun leaveRoom(
        @Path("id") roomId: Long
    ): Response<Unit>

    @GET("api/v1/live/rooms/{id}/participants")
    suspend fun getParticipants(
        @Path("id") roomId: Long
    ): Response<List<com.peldatix.admin.domain.model.LiveRoomParticipant>>

    /**
     * Sets the mute state rather than flipping it: isMuted true for user 42 sends
     * .../mute/42?isMuted=true.
     */
    @PUT("api/v1/live/admin/rooms/{id}/mute/{targetUserId}")
    suspend fun toggleMute(
        @Path("id") roomId: Long,
        @Path("targetUserId") targetUserId: Long,
        @Query("isMuted") isMuted: Boolean
    ): Response<com.peldatix.admin.domain.model.LiveRoomParticipant>

    /**
     * Takes the same body as createRoom but posts to the admin room path.
     */
    @POST("api/v1/live/admin/rooms")
    suspend fun createRoomAdmin(
        @Body request: CreateRoomRequest
    ): Response<LivestreamRoom>

    @PUT("api/v1/live/admin/rooms/{id}/publish")
    suspend fun publishRoom(
        @Path("id") roomId: Long
    ): Response<LivestreamRoom>

    @DELETE("api/v1/live/admin/rooms/{id}")
    suspend fun closeRoom(
        @Path("id") roomId: Long
    ): Response<Unit>
}
