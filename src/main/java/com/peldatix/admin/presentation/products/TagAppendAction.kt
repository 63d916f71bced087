/*
 * A no-argument callback that appends a tag to a shared description state.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.runtime.MutableState

internal class TagAppendAction(
    private val tag: String,
    private val descriptionState: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        // Blank text becomes just the tag. Otherwise "red" plus tag "big" gives "red | big".
        descriptionState.value =
            if (descriptionState.value.isBlank()) tag
            else "${descriptionState.value} | $tag"
    }
}
