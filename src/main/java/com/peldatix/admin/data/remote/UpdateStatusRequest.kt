/*
 * Carries a required status string, with an optional tracking number and note that default to
 * null.
 */
package com.peldatix.admin.data.remote

data class UpdateStatusRequest(
    val status: String,
    val trackingNumber: String? = null,
    val note: String? = null
)
