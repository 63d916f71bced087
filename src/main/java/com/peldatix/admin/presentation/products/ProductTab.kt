/*
 * Tabs of the product screen; the UI state defaults to PRODUCTS.
 */
package com.peldatix.admin.presentation.products

enum class ProductTab { PRODUCTS, CATEGORIES }
