/*
 * Holds one orientation reading in degrees: azimuth, pitch and roll.
 */
package com.peldatix.admin.core.sensor

data class OrientationData(
    val azimuth: Float = 0f,
    val pitch: Float = 0f,
    val roll: Float = 0f
)
