/*
 * Holds, as one immutable value, everything the photosphere capture screen shows and configures:
 * sensor orientation, capture targets and progress, upload and 3D stitching flags, turntable
 * progress, packaging and studio options, product metadata, colour and material presets, and AR
 * motion toggles. Every field has a default, so a fresh state needs no arguments, and a change
 * means building a new instance with copy.
 */
package com.peldatix.admin.presentation.photosphere

import com.peldatix.admin.core.sensor.OrientationData
import com.peldatix.admin.domain.model.DEFAULT_360_PHOTOSPHERE_TARGETS
import com.peldatix.admin.domain.model.PhotosphereTarget

/**
 * Each default instance calls copy on every entry of DEFAULT_360_PHOTOSPHERE_TARGETS, so it gets
 * its own target objects rather than the shared list's entries. totalCount is the literal 18, not
 * the size of targets. The default selectedColor reads index 0, so an empty LUXURY_COLOR_PALETTES
 * makes default construction throw.
 */
data class PhotosphereUiState(
    val orientation: OrientationData = OrientationData(),
    val targets: List<PhotosphereTarget> = DEFAULT_360_PHOTOSPHERE_TARGETS.map { it.copy() },
    val currentAlignedTarget: PhotosphereTarget? = null,
    val isAligned: Boolean = false,
    val capturedCount: Int = 0,
    val totalCount: Int = 18,
    val isAutoCaptureEnabled: Boolean = true,
    val isPreviewMode: Boolean = false,
    val isStitchingUnified3D: Boolean = false,
    val isUnified3DReady: Boolean = false,
    val liveGyroscopeEnabled: Boolean = true,
    val isUploading: Boolean = false,
    val uploadSuccess: Boolean = false,
    // Interactive Turntable States
    val isTurntableActive: Boolean = false,
    val turntableProgress: Int = 0,
    // Packaging and cinematic luxury details
    val packagingMode: String = "in_box",
    val boxStyle: String = "leather_gold",
    val studioLightingBoost: Boolean = true,
    val showSpiritLevel: Boolean = true,
    val showTurntableGuide: Boolean = true,
    val hdrQualityMode: Boolean = true,
    val studioPreset: String = "watches_macro",
    // Product metadata controls
    val productName: String = "ساعة رولكس كوزموغراف دايتونا 360 مع علبة المقتنيات",
    val productPrice: String = "48000",
    val productStock: String = "15",
    val selectedCategory: String = "watches_jewelry",
    val selectedZone: String = "lobby",
    // Stunning color & material presets
    val selectedColor: ColorPreset = LUXURY_COLOR_PALETTES[0],
    val selectedMaterialFinish: String = "metallic",
    val selectedEnvironment: String = "midnight",
    // AR & Motion Config
    val enableFloatingMotion: Boolean = true,
    val enableAutoRotateInMall: Boolean = true,
    val enableArInspection: Boolean = true,
    val statusMessage: String = "وجّه الهاتف نحو النقطة الذهبية أو اضغط على زر الكاميرا للالتقاط الفوري"
)
