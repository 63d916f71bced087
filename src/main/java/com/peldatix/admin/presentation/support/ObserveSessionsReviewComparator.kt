package com.peldatix.admin.presentation.support

import com.peldatix.admin.domain.model.ChatSession

/**
 * The arguments are swapped, so sessions needing admin review sort before the rest.
 */
class ObserveSessionsReviewComparator<T> : kotlin.Comparator<Any?> { override fun compare(a: Any?, b: Any?): Int { return compareValues((b as ChatSession).needsAdminReview, (a as ChatSession).needsAdminReview) } }
