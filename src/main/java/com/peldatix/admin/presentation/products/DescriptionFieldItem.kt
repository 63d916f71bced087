/*
 * Renders a multi-line text field as an item in a lazy list. It is bound two-way to a string state
 * owned by the caller, and each edit writes straight back into that state.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.DescriptionFieldItem(
    descriptionState: MutableState<String>,
) {
    // The field always shows between three and five lines, however much text it holds.
    OutlinedTextField(
        value = descriptionState.value,
        onValueChange = { descriptionState.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("\u0627\u0644\u0648\u0635\u0641") },
        singleLine = false,
        maxLines = 5,
        minLines = 3,
        shape = RoundedCornerShape(10.dp),
    )
}
