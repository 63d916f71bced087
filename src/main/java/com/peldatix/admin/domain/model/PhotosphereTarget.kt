/*
 * Describes one capture direction by azimuth and pitch, with Arabic and English labels.
 */
package com.peldatix.admin.domain.model

import android.graphics.Bitmap

/**
 * Capture fields are vars, so they change in place without copy().
 */
data class PhotosphereTarget(
    val id: Int,
    val targetAzimuth: Float,
    val targetPitch: Float,
    val labelAr: String,
    val labelEn: String,
    var isCaptured: Boolean = false,
    var imageUri: String? = null,
    var bitmap: Bitmap? = null
)
