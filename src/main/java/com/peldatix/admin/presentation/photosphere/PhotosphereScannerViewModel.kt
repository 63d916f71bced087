package com.peldatix.admin.presentation.photosphere

/**
 * colorValue is ARGB with full alpha and hexString repeats its RGB part; "natural" comes first and
 * carries no color value.
 */
val LUXURY_COLOR_PALETTES = listOf(
    ColorPreset("natural", "الأصلي الطبيعي ✨", null, "#FFFFFF"),
    ColorPreset("gold", "الذهبي الملكي 24K 👑", 0xFFD4AF37, "#D4AF37"),
    ColorPreset("platinum", "الفضي البلاتينيوم ⚪", 0xFFE2E8F0, "#E2E8F0"),
    ColorPreset("obsidian", "الأسود المات الملكي ⚫", 0xFF1E293B, "#1E293B"),
    ColorPreset("rose_gold", "الذهب الوردي الفاخر 🌸", 0xFFE0A96D, "#E0A96D"),
    ColorPreset("emerald", "الزمرد الإمبراطوري 🟢", 0xFF10B981, "#10B981"),
    ColorPreset("sapphire", "الياقوت الأزرق الملكي 🔵", 0xFF3B82F6, "#3B82F6"),
    ColorPreset("ruby", "الياقوت الأحمر المخملي 🔴", 0xFFEF4444, "#EF4444")
)
