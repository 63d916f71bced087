/*
 * Holds one product's photosphere capture session: its targets, plus progress counts and flags.
 */
package com.peldatix.admin.domain.model

/**
 * capturedCount is stored separately, not computed from targets.
 */
data class PhotosphereScanSession(
    val sessionId: String,
    val productName: String,
    val productPrice: Double,
    val targetZone: String,
    val targets: List<PhotosphereTarget>,
    val capturedCount: Int = 0,
    val isStitchingComplete: Boolean = false,
    val isUploadedToMall: Boolean = false
)
