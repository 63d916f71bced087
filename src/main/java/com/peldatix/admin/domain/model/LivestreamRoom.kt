/*
 * Holds a livestream room record that Gson can map, with the case-insensitive type string sorted
 * into OBS broadcast, camera broadcast or audio space by three checks.
 */
package com.peldatix.admin.domain.model

import com.google.gson.annotations.SerializedName

data class LivestreamRoom(
    val id: Long,
    val title: String,
    val description: String? = null,
    @SerializedName("coverImage")
    val coverImage: String? = null,
    val thumbnailUrl: String? = null,
    val hostId: Long? = null,
    val status: String = "ACTIVE",
    val type: String = "BROADCAST", // BROADCAST, MEETING, LIVE, VIDEO, AUDIO
    val streamKey: String? = null,
    val secretCode: String? = null,
    val availableCountries: List<String>? = null,
    val titleAr: String? = null,
    val titleEn: String? = null,
    val viewCount: Int = 0,
    val productId: Long? = null,
    val categoryId: Long? = null,
    val isPublic: Boolean = true,
    val showInProductPage: Boolean = true,
    val showInGallery: Boolean = true,
    val videoUrl: String? = null,
    val durationSeconds: Int? = null
) {
    /**
     * "BROADCAST" is also the default type, so a room built without a type counts as an OBS
     * broadcast.
     */
    fun isOBSBroadcast(): Boolean = type.equals("BROADCAST", ignoreCase = true)
    /**
     * Three type values count as camera, so "live" or "Video" both return true.
     */
    fun isCameraBroadcast(): Boolean = 
        type.equals("MEETING", ignoreCase = true) || 
        type.equals("LIVE", ignoreCase = true) || 
        type.equals("VIDEO", ignoreCase = true)
    /**
     * A type outside the five listed values makes all three checks return false.
     */
    fun isAudioSpace(): Boolean = type.equals("AUDIO", ignoreCase = true)
}
