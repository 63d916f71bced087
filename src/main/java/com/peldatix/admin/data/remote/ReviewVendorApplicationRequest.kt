/*
 * Holds an approve-or-reject decision, with an optional rejection reason that is null unless
 * given.
 */
package com.peldatix.admin.data.remote

data class ReviewVendorApplicationRequest(
    val approved: Boolean,
    val rejectionReason: String? = null
)
