/*
 * Draws the content of a form submit button inside a Row: a small spinner while a submission is
 * running, otherwise a bold label whose text depends on whether an existing category is being
 * edited.
 */
package com.peldatix.admin.presentation.products

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.peldatix.admin.data.remote.CategoryDto
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal

@Composable
internal fun RowScope.CategoryFormButtonLabel(
    isSubmitting: Boolean,
    editingCategory: CategoryDto?,
) {
    // While submitting, editingCategory is not looked at.
    if (isSubmitting) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = PeldatixDarkCharcoal)
    } else {
        Text(
            if (editingCategory != null) "حفظ التعديلات" else "إضافة القسم",
            fontWeight = FontWeight.Bold,
        )
    }
}
