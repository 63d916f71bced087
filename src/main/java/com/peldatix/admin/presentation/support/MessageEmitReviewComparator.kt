/*
 * Puts sessions whose needsAdminReview is larger first by comparing b's value with a's.
 */
package com.peldatix.admin.presentation.support

import com.peldatix.admin.domain.model.ChatSession

class MessageEmitReviewComparator : Comparator<ChatSession> { override fun compare(a: ChatSession, b: ChatSession): Int { return compareValues(b.needsAdminReview, a.needsAdminReview) } }
