package com.peldatix.admin.data.remote

import com.peldatix.admin.domain.model.ApiResponse
import com.peldatix.admin.domain.model.ChatMessage
import com.peldatix.admin.domain.model.ChatSession
import com.peldatix.admin.domain.model.LiveTelemetrySummary
import com.peldatix.admin.domain.model.StaffMember
import com.peldatix.admin.domain.model.TeamChannel
import com.peldatix.admin.domain.model.TeamMessage
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Support chat, staff and team chat, uploads and live telemetry. Every body is wrapped in
 * ApiResponse.
 */
interface SupportApi {

    // Support chat (Base /api/v1/admin/support)
    @GET("api/v1/admin/support/sessions")
    suspend fun getChatSessions(): Response<ApiResponse<List<ChatSession>>>

    @GET("api/v1/admin/support/sessions/{id}/messages")
    suspend fun getChatMessages(
        @Path("id") sessionId: Long
    ): Response<ApiResponse<List<ChatMessage>>>

    @PUT("api/v1/admin/support/sessions/{id}/assign")
    suspend fun assignChatSession(
        @Path("id") sessionId: Long,
        @Query("adminId") adminId: Long
    ): Response<ApiResponse<ChatSession>>

    @PUT("api/v1/admin/support/sessions/{id}/read")
    suspend fun markSessionAsRead(
        @Path("id") sessionId: Long
    ): Response<ApiResponse<Unit>>

    @POST("api/v1/admin/support/sessions/{id}/messages")
    suspend fun sendChatMessage(
        @Path("id") sessionId: Long,
        @Query("senderId") senderId: Long,
        @Query("content") content: String
    ): Response<ApiResponse<ChatMessage>>

    /** Body: sessionId, userId, senderId, senderType, receiverId, message, content. */
    @POST("api/v1/admin/support/messages")
    suspend fun sendMessage(
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<ApiResponse<ChatMessage>>

    /** Multipart part "file"; data is the stored file's absolute URL. */
    @Multipart
    @POST("api/v1/support/upload")
    suspend fun uploadChatMedia(
        @Part file: MultipartBody.Part
    ): Response<ApiResponse<String>>

    // Staff and team chat (Base /api/v1/admin/staff, /api/v1/admin/team)
    @GET("api/v1/admin/staff")
    suspend fun getStaffMembers(): Response<ApiResponse<List<StaffMember>>>

    @GET("api/v1/admin/team/channels")
    suspend fun getTeamChannels(): Response<ApiResponse<List<TeamChannel>>>

    /** A channel id of the form "staff_<id>" is the direct conversation with that staff member. */
    @GET("api/v1/admin/team/channels/{channelId}/messages")
    suspend fun getTeamMessages(
        @Path("channelId") channelId: String
    ): Response<ApiResponse<List<TeamMessage>>>

    @POST("api/v1/admin/team/messages")
    suspend fun sendTeamMessage(
        @Body message: TeamMessage
    ): Response<ApiResponse<TeamMessage>>

    // Telemetry
    @GET("api/v1/admin/telemetry/live")
    suspend fun getLiveTelemetry(): Response<ApiResponse<LiveTelemetrySummary>>
}
