package com.peldatix.admin.presentation.products

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldatix.admin.data.remote.CategoryDto

/**
 * The selected id and the open flag live in caller-owned state, so the caller reads the chosen id
 * and both values survive recomposition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LazyItemScope.CategoryPickerItem(
    categories: List<CategoryDto>,
    selectedCategoryIdState: MutableState<Long>,
    categoryDropdownExpandedState: MutableState<Boolean>,
) {
    // Arabic name first, then the default name, then a placeholder when nothing is selected
    val selectedCategoryName = categories.firstOrNull { it.id == selectedCategoryIdState.value }?.nameAr
        ?: categories.firstOrNull { it.id == selectedCategoryIdState.value }?.name
        ?: "\u0627\u062e\u062a\u0631 \u0627\u0644\u0642\u0633\u0645 \u0627\u0644\u0641\u0627\u062e\u0631"
    // The menu is positioned relative to this Box, so it opens at the text field.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // With readOnly and a no-op onValueChange, the shown text comes only from the selected id.
        // The cover above it toggles the menu open and closed.
        OutlinedTextField(
            value = selectedCategoryName,
            onValueChange = {},
            modifier = Modifier
                .fillMaxWidth(),
            readOnly = true,
            label = { Text("\u0627\u0644\u0642\u0633\u0645") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = categoryDropdownExpandedState.value) },
            shape = RoundedCornerShape(10.dp),
        )
        // The text field takes the taps itself, so the toggle sits on a cover over it.
        Box(Modifier.matchParentSize().clickable { categoryDropdownExpandedState.value = !categoryDropdownExpandedState.value })
        // Tapping outside only closes the menu and leaves the selected id unchanged.
        DropdownMenu(
            expanded = categoryDropdownExpandedState.value,
            onDismissRequest = { categoryDropdownExpandedState.value = false },
        ) {
            // An empty list opens an empty menu, and the placeholder stays shown.
            categories.forEach { category ->
                DropdownMenuItem(
                    text = { Text(category.nameAr ?: category.name) },
                    onClick = {
                        selectedCategoryIdState.value = category.id
                        categoryDropdownExpandedState.value = false
                    },
                )
            }
        }
    }
}
