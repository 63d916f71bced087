/*
 * Invoked as a no-argument function, it resets the shared video URL state to empty.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.runtime.MutableState

internal class ClearVideoUrl(private val videoUrl: MutableState<String>) : () -> Unit {
    override fun invoke() {
        videoUrl.value = ""
    }
}
