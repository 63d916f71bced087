/*
 * Body for creating a live room; type defaults to BROADCAST, the other optional fields to null.
 */
package com.peldatix.admin.data.remote

data class CreateRoomRequest(
    val title: String,
    val description: String? = null,
    val coverImage: String? = null,
    val type: String = "BROADCAST",
    val secretCode: String? = null,
    val availableCountries: List<String>? = null
)
