package com.peldatix.admin.presentation.products

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage

import com.peldatix.admin.data.remote.CategoryDto
import com.peldatix.admin.presentation.theme.PeldatixBorder
import com.peldatix.admin.presentation.theme.PeldatixDanger
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixInfo
import com.peldatix.admin.presentation.theme.PeldatixOffWhite
import com.peldatix.admin.presentation.theme.PeldatixSlate
import com.peldatix.admin.presentation.theme.PeldatixSuccess
import com.peldatix.admin.presentation.theme.PeldatixWhite

/** One category of the grid: image, names, product count and its flags, with edit and delete. */
@Composable
internal fun CategoryLuxuryCard(category: CategoryDto, onEdit: () -> Unit, onDelete: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = PeldatixWhite),
        border = BorderStroke(1.dp, PeldatixBorder)
    ) {
        Box(modifier = Modifier.fillMaxWidth().height(90.dp).background(PeldatixOffWhite)) {
            category.imageUrl?.let {
                AsyncImage(model = it, contentDescription = category.name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
        }
        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(category.name, color = PeldatixDarkCharcoal, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            category.nameAr?.let { Text(it, color = PeldatixSlate, fontSize = 12.sp) }
            Text("${category.productCount} منتج", color = PeldatixGold, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                if (!category.active) StatusBadge("غير نشط", PeldatixDanger)
                if (category.showInMenu) StatusBadge("القائمة", PeldatixInfo)
                if (category.showOnHome) StatusBadge("الرئيسية", PeldatixSuccess)
            }
            Row(modifier = Modifier.align(Alignment.End)) {
                IconButton(onClick = onEdit, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.Edit, contentDescription = "تعديل ${category.name}", tint = PeldatixDarkCharcoal)
                }
                IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.Delete, contentDescription = "حذف ${category.name}", tint = PeldatixDanger)
                }
            }
        }
    }
}

/**
 * Create or edit a category; the fields start from [editingCategory]. Submitting hands name,
 * Arabic name, slug, description, image URL and the menu and home flags to [onSubmit], through
 * [CategoryFormSubmit], which refuses a blank name or slug.
 */
@Composable
fun CategoryFormDialog(
    editingCategory: CategoryDto?,
    isSubmitting: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (String, String, String, String, String, Boolean, Boolean) -> Unit
) {
    val name = remember { mutableStateOf(editingCategory?.name ?: "") }
    val nameAr = remember { mutableStateOf(editingCategory?.nameAr ?: "") }
    val slug = remember { mutableStateOf(editingCategory?.slug ?: "") }
    val description = remember { mutableStateOf(editingCategory?.description ?: "") }
    val imageUrl = remember { mutableStateOf(editingCategory?.imageUrl ?: "") }
    val showInMenu = remember { mutableStateOf(editingCategory?.showInMenu ?: true) }
    val showOnHome = remember { mutableStateOf(editingCategory?.showOnHome ?: false) }

    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxWidth().padding(16.dp), shape = RoundedCornerShape(20.dp), color = PeldatixOffWhite) {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(
                    if (editingCategory != null) "تعديل القسم" else "قسم جديد",
                    color = PeldatixDarkCharcoal, fontSize = 16.sp, fontWeight = FontWeight.Bold
                )
                CategoryField(name, "Category name")
                CategoryField(nameAr, "الاسم بالعربية")
                CategoryField(slug, "Slug")
                CategoryField(description, "الوصف")
                CategoryField(imageUrl, "Image URL")
                CategorySwitch(showInMenu, "يظهر في قائمة المتجر")
                CategorySwitch(showOnHome, "يظهر في الصفحة الرئيسية")
                Row(modifier = Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = onDismiss) { Text("إلغاء", color = PeldatixSlate) }
                    Button(
                        onClick = CategoryFormSubmit(onSubmit, name, slug, nameAr, description, imageUrl, showInMenu, showOnHome),
                        enabled = !isSubmitting,
                        colors = ButtonDefaults.buttonColors(containerColor = PeldatixGold, contentColor = PeldatixDarkCharcoal)
                    ) { CategoryFormButtonLabel(isSubmitting, editingCategory) }
                }
            }
        }
    }
}

@Composable
private fun CategoryField(state: MutableState<String>, label: String) {
    OutlinedTextField(
        value = state.value, onValueChange = { state.value = it }, label = { Text(label) },
        modifier = Modifier.fillMaxWidth(), singleLine = true, shape = RoundedCornerShape(10.dp)
    )
}

@Composable
private fun CategorySwitch(state: MutableState<Boolean>, label: String) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = PeldatixDarkCharcoal, fontSize = 12.sp, modifier = Modifier.weight(1f))
        Switch(
            checked = state.value, onCheckedChange = { state.value = it },
            colors = SwitchDefaults.colors(checkedThumbColor = PeldatixGold, checkedTrackColor = PeldatixGold.copy(alpha = 0.4f))
        )
    }
}
