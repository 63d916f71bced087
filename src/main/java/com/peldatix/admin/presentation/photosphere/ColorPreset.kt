/*
 * Holds one colour choice: id, display label, optional ARGB value and hex string.
 */
package com.peldatix.admin.presentation.photosphere

data class ColorPreset(val id: String, val nameAr: String, val colorValue: Long?, val hexString: String)
