package com.peldatix.admin.domain.model

// ─── Pinned Product ────────────────────────────────────────────────────────────
data class PinnedProduct(
    val id:          Long,
    val name:        String,
    val price:       Double,
    val imageUrl:    String? = null,
    val stockQuantity: Int   = 0,
    val sku:         String? = null
)
