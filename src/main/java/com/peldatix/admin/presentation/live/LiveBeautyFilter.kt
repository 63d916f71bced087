/*
 * Declares seven fixed live-stream filter presets, each pairing a string id, Arabic and English
 * titles and an emoji with colour, overlay, warmth, brightness, contrast and vignette values. The
 * enum holds data only, with no methods or per-constant overrides, so adding a preset means adding
 * one constant with all ten arguments.
 */
package com.peldatix.admin.presentation.live

/**
 * The id strings are not the constant names; for example, DIAMOND_CRISP has id "diamond", so a
 * lookup by id must compare against this field rather than name. The ids are distinct across all
 * seven constants, but nothing here enforces that.
 */
enum class LiveBeautyFilter(
    val id: String,
    val titleAr: String,
    val titleEn: String,
    val iconEmoji: String,
    val primaryColor: Long,
    val overlayAlpha: Float,
    val warmthFactor: Float,
    val brightnessFactor: Float,
    val contrastFactor: Float,
    val vignetteAlpha: Float
) {
    /**
     * Brightness and contrast of 1, with zero warmth, overlay and vignette, make this the neutral
     * baseline that the other presets depart from.
     */
    NATURAL(
        id = "natural",
        titleAr = "طبيعي",
        titleEn = "Natural",
        iconEmoji = "🌿",
        primaryColor = 0x00000000L,
        overlayAlpha = 0f,
        warmthFactor = 0f,
        brightnessFactor = 1f,
        contrastFactor = 1f,
        vignetteAlpha = 0f
    ),
    ROYAL_GOLD(
        id = "royal_gold",
        titleAr = "بريق الذهب",
        titleEn = "Royal Gold",
        iconEmoji = "👑",
        primaryColor = 0x4DF59E0BL,
        overlayAlpha = 0.22f,
        warmthFactor = 0.35f,
        brightnessFactor = 1.15f,
        contrastFactor = 1.20f,
        vignetteAlpha = 0.25f
    ),
    /**
     * The only preset with negative warmth, and it has the highest brightness factor at 1.25.
     */
    DIAMOND_CRISP(
        id = "diamond",
        titleAr = "تفتيح ماسي",
        titleEn = "Diamond Crisp",
        iconEmoji = "💎",
        primaryColor = 0x3360A5FAL,
        overlayAlpha = 0.18f,
        warmthFactor = -0.10f,
        brightnessFactor = 1.25f,
        contrastFactor = 1.30f,
        vignetteAlpha = 0.15f
    ),
    BEAUTY_SMOOTH(
        id = "beauty",
        titleAr = "فلتر تجميلي",
        titleEn = "Beauty Glow",
        iconEmoji = "✨",
        primaryColor = 0x3BF472B6L,
        overlayAlpha = 0.20f,
        warmthFactor = 0.15f,
        brightnessFactor = 1.20f,
        contrastFactor = 1.10f,
        vignetteAlpha = 0.30f
    ),
    /**
     * Highest contrast (1.40) and vignette (0.45) of all presets.
     */
    CINEMATIC_NOIR(
        id = "cinematic",
        titleAr = "سينمائي فاخر",
        titleEn = "Cinematic Studio",
        iconEmoji = "🎬",
        primaryColor = 0x4D0F172AL,
        overlayAlpha = 0.28f,
        warmthFactor = 0.00f,
        brightnessFactor = 1.05f,
        contrastFactor = 1.40f,
        vignetteAlpha = 0.45f
    ),
    /**
     * Strongest warmth of all presets at 0.40.
     */
    SUNSET_WARMTH(
        id = "sunset",
        titleAr = "غروب دافئ",
        titleEn = "Sunset Bronze",
        iconEmoji = "🌅",
        primaryColor = 0x4DF97316L,
        overlayAlpha = 0.25f,
        warmthFactor = 0.40f,
        brightnessFactor = 1.10f,
        contrastFactor = 1.15f,
        vignetteAlpha = 0.25f
    ),
    ROSE_ELEGANCE(
        id = "rose",
        titleAr = "أناقة وردية",
        titleEn = "Rose Elegance",
        iconEmoji = "🌹",
        primaryColor = 0x4DE11D48L,
        overlayAlpha = 0.22f,
        warmthFactor = 0.20f,
        brightnessFactor = 1.15f,
        contrastFactor = 1.18f,
        vignetteAlpha = 0.20f
    )
}
