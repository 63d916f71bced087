/*
 * Draws a full-width row of two equal-width, single-line text fields for quantity and SKU. Each
 * field reads from and writes back to a mutable state owned by the caller. Every keystroke
 * replaces that state's value, and recomposition then shows the new text.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ProductFormItemRow(
    private val quantityStr: MutableState<String>,
    private val sku: MutableState<String>,
) {
    /**
     * Calling the instance like a function emits the row. quantityStr holds raw text, and nothing
     * here parses or checks it as a number.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Weight 1f on both fields splits the width left after the 8 dp gap evenly; for
            // example, a row 328 dp wide gives each field 160 dp.
            OutlinedTextField(
                value = quantityStr.value,
                onValueChange = { quantityStr.value = it },
                modifier = Modifier.weight(1f),
                label = { Text("Quantity") },
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
            )
            // The warning icon shows whatever the SKU text is, and it has no content description.
            OutlinedTextField(
                value = sku.value,
                onValueChange = { sku.value = it },
                modifier = Modifier.weight(1f),
                label = { Text("SKU") },
                trailingIcon = { Icon(Icons.Filled.Warning, null) },
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
            )
        }
    }
}
