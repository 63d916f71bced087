/*
 * Turns ProductManagementViewModel's uiState into the catalogue admin screen. Each control calls a
 * view-model method, and the next state it emits redraws the screen. The tab row switches between
 * the products list (search, category chips, cards) and a two-column categories grid. A progress
 * bar and the message banners sit above whichever tab is open. The product and category forms open
 * as dialogs when flags in state are set. The reject dialog instead depends on a product held in
 * this screen's own composable state. Blank optional text from the dialogs becomes null before it
 * reaches the view model.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.peldatix.admin.presentation.products

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavHostController
import coil.compose.AsyncImage

import com.peldatix.admin.data.remote.ProductResponse
import com.peldatix.admin.presentation.navigation.Screen
import com.peldatix.admin.presentation.theme.PeldatixBorder
import com.peldatix.admin.presentation.theme.PeldatixDanger
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold
import com.peldatix.admin.presentation.theme.PeldatixOffWhite
import com.peldatix.admin.presentation.theme.PeldatixSlate
import com.peldatix.admin.presentation.theme.PeldatixSuccess
import com.peldatix.admin.presentation.theme.PeldatixWarning
import com.peldatix.admin.presentation.theme.PeldatixWhite

/**
 * The catalogue studio: products (search, category filter, cards with edit, delete, approve and
 * reject) and categories, on two tabs of one [ProductManagementViewModel]; the floating button
 * opens the form of the tab shown.
 */
@Composable
fun ProductStudioScreen(
    navController: NavHostController,
    viewModel: ProductManagementViewModel
) {
    // Every read below uses this snapshot, and collectAsState recomposes the screen each time the
    // view model emits a new state.
    val uiState by viewModel.uiState.collectAsState()
    // Holds the product whose reject button was pressed, or null when no reject dialog is shown.
    // It lives in this composition, not in the view model. ProductsTab sets it through onReject,
    // and either dialog button clears it.
    var rejectingProduct by remember { mutableStateOf<ProductResponse?>(null) }

    // The floating button reads selectedTab on each recomposition. It opens the product form on
    // the products tab and the category form on any other tab.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(Screen.Products.title, color = PeldatixDarkCharcoal, fontSize = 16.sp, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { navController.navigateUp() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        },
        floatingActionButton = {
            val isProducts = uiState.selectedTab == ProductTab.PRODUCTS
            ExtendedFloatingActionButton(
                onClick = { if (isProducts) viewModel.openCreateProduct() else viewModel.openCreateCategory() },
                containerColor = PeldatixDarkCharcoal,
                contentColor = PeldatixGold,
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                text = { Text(if (isProducts) "منتج جديد" else "قسم جديد", fontWeight = FontWeight.Bold) }
            )
        },
        containerColor = PeldatixOffWhite
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // ProductTab.entries is in ordinal order, so the ordinal given as the selected index
            // always matches the position at which forEach draws that tab. For example, ordinal 1
            // is the second tab drawn. Any tab other than PRODUCTS gets the categories label.
            TabRow(selectedTabIndex = uiState.selectedTab.ordinal, containerColor = Color.White, contentColor = PeldatixGold) {
                ProductTab.entries.forEach { tab ->
                    Tab(
                        selected = uiState.selectedTab == tab,
                        onClick = { viewModel.selectTab(tab) },
                        text = { Text(if (tab == ProductTab.PRODUCTS) "المنتجات" else "الأقسام", fontWeight = FontWeight.Bold) }
                    )
                }
            }
            // The bar is added above the content, not in place of it, so the lists stay usable
            // while a request runs.
            if (uiState.isLoading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = PeldatixGold)
            }
            // The success and error banners are independent and can both show at once. Both close
            // through clearMessages.
            uiState.successMessage?.let { MessageBanner(it, PeldatixSuccess, viewModel::clearMessages) }
            uiState.error?.let { MessageBanner(it, PeldatixDanger, viewModel::clearMessages) }

            // Only the open tab is composed. The search text and category filter survive a switch
            // because they live in uiState.
            when (uiState.selectedTab) {
                ProductTab.PRODUCTS -> ProductsTab(uiState, viewModel, onReject = { rejectingProduct = it })
                ProductTab.CATEGORIES -> CategoriesTab(uiState, viewModel)
            }
        }
    }

    // The dialogs are composed after the Scaffold. Each one appears only while its trigger in
    // state is set.
    if (uiState.isCreateProductOpen) {
        ProductFormDialog(uiState, viewModel)
    }
    if (uiState.isCreateCategoryOpen) {
        // On submit, nameAr, description and imageUrl become null when blank (for example "  "
        // gives null). name, slug and the two flags reach saveCategory unchanged.
        CategoryFormDialog(
            editingCategory = uiState.editingCategory,
            isSubmitting = uiState.isSubmitting,
            onDismiss = viewModel::closeCategoryDialog,
            onSubmit = { name, nameAr, slug, description, imageUrl, showInMenu, showOnHome ->
                viewModel.saveCategory(name, nameAr.ifBlank { null }, slug, description.ifBlank { null }, imageUrl.ifBlank { null }, showInMenu, showOnHome)
            }
        )
    }
    // Reject sends the id and the reason, with a blank reason turned to null. It then clears
    // rejectingProduct at once, so the dialog closes without waiting for the result. Dismissing
    // clears it without calling the view model.
    rejectingProduct?.let { product ->
        RejectProductDialog(
            product = product,
            onDismiss = { rejectingProduct = null },
            onReject = { reason ->
                viewModel.rejectProduct(product.id, reason.ifBlank { null })
                rejectingProduct = null
            }
        )
    }
}

/**
 * The list shown is uiState.products as given. This tab only reports the query and the chosen
 * category to the view model.
 */
@Composable
private fun ProductsTab(uiState: ProductManagementUiState, viewModel: ProductManagementViewModel, onReject: (ProductResponse) -> Unit) {
    Column(modifier = Modifier.fillMaxSize()) {
        // The field is controlled: it shows uiState.searchQuery, so typed text appears only after
        // setSearchQuery has put it back into state.
        OutlinedTextField(
            value = uiState.searchQuery,
            onValueChange = viewModel::setSearchQuery,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            placeholder = { Text("بحث بالاسم أو SKU") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp)
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // This first chip is selected exactly when filterCategoryId is null, and tapping it
            // passes null to clear the filter.
            item {
                FilterChip(
                    selected = uiState.filterCategoryId == null,
                    onClick = { viewModel.setFilterCategory(null) },
                    label = { Text("الكل") },
                    colors = FilterChipDefaults.filterChipColors(selectedContainerColor = PeldatixGold.copy(alpha = 0.25f))
                )
            }
            // Chips are keyed by category id, so ids must be unique within the list. Each label
            // prefers nameAr and falls back to name when it is null.
            items(uiState.categories, key = { it.id }) { category ->
                FilterChip(
                    selected = uiState.filterCategoryId == category.id,
                    onClick = { viewModel.setFilterCategory(category.id) },
                    label = { Text(category.nameAr ?: category.name) },
                    colors = FilterChipDefaults.filterChipColors(selectedContainerColor = PeldatixGold.copy(alpha = 0.25f))
                )
            }
        }
        // The empty message needs both an empty list and isLoading false, so it does not show
        // while a load is running.
        if (uiState.products.isEmpty() && !uiState.isLoading) {
            Text("لا توجد منتجات", color = PeldatixSlate, fontSize = 13.sp, modifier = Modifier.padding(24.dp))
        }
        // The extra bottom padding lets the last card scroll up past the floating button.
        LazyColumn(
            contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = 8.dp, bottom = 88.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Edit, delete and approve call the view model straight away. Reject only passes the
            // product up through onReject, so the screen can ask for a reason first.
            items(uiState.products, key = { it.id }) { product ->
                ProductLuxuryCard(
                    product = product,
                    onEdit = { viewModel.openEditProduct(product) },
                    onDelete = { viewModel.deleteProduct(product.id) },
                    onApprove = { viewModel.approveProduct(product.id) },
                    onReject = { onReject(product) }
                )
            }
        }
    }
}

/** The categories grid: one [CategoryGridItem] per category, keyed by its id. */
@Composable
@Suppress("UNCHECKED_CAST")
private fun CategoriesTab(uiState: ProductManagementUiState, viewModel: ProductManagementViewModel) {
    // The list is read once, so the count and the key, span and content-type helpers all see the
    // same list.
    val categories = uiState.categories
    // There are two fixed columns, and every item spans one, so categories fill the grid two per
    // row in list order.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = 12.dp, bottom = 88.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // This is the index-based items overload: the item slot receives only an index, which goes
        // on to CategoryGridItem. The cast of CategoryIdKey to (Any) -> Any is what the
        // UNCHECKED_CAST suppression covers. Delete maps the category to its id before calling
        // deleteCategory.
        items(
            count = categories.size,
            key = ItemKeyAt(CategoryIdKey as (Any) -> Any, categories),
            span = ItemSpanAt({ GridItemSpan(1) }, categories),
            contentType = ItemContentTypeAt(NullContentType, categories)
        ) { index ->
            CategoryGridItem(categories, viewModel::openEditCategory, { viewModel.deleteCategory(it.id) }, index)
        }
    }
}

/**
 * One product: image, names, price, stock, featured mark and approval state (with the reason of a
 * rejection). Approve and reject show only while a vendor's product is PENDING.
 */
@Composable
internal fun ProductLuxuryCard(
    product: ProductResponse,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onApprove: () -> Unit = NoOpApproveAction(),
    onReject: () -> Unit = NoOpRejectAction()
) {
    // Any approvalStatus other than PENDING or REJECTED gets the approved label and the success
    // colour. The pair is split into the label and colour used by the badge below.
    val (statusLabel, statusColor) = when (product.approvalStatus) {
        "PENDING" -> "بانتظار المراجعة" to PeldatixWarning
        "REJECTED" -> "مرفوض" to PeldatixDanger
        else -> "معتمد" to PeldatixSuccess
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = PeldatixWhite),
        border = BorderStroke(1.dp, if (product.featured) PeldatixGold else PeldatixBorder)
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The box keeps its off-white background when there is no image. primaryImageUrl
                // is tried first, then the first entry of images. A null or empty images list
                // leaves the box empty.
                Box(modifier = Modifier.size(72.dp).clip(RoundedCornerShape(10.dp)).background(PeldatixOffWhite)) {
                    (product.primaryImageUrl ?: product.images?.firstOrNull())?.let {
                        AsyncImage(model = it, contentDescription = product.name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    }
                }
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(product.name, color = PeldatixDarkCharcoal, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    product.nameAr?.let { Text(it, color = PeldatixSlate, fontSize = 12.sp) }
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The compare-at price appears only when it is present, struck through
                        // after the current price.
                        Text("${priceFormat.format(product.price)} ر.س", color = PeldatixGold, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                        product.compareAtPrice?.let {
                            Text("${priceFormat.format(it)} ر.س", color = PeldatixSlate, fontSize = 11.sp, textDecoration = TextDecoration.LineThrough)
                        }
                    }
                    // The line shows the quantity, followed by " · " and the category name when
                    // categoryName is not null. It turns the danger colour when quantity is 0 or
                    // less; for example, quantity 0 with no category shows only the count, in red.
                    Text(
                        "المخزون: ${product.quantity}" + (product.categoryName?.let { " · $it" } ?: ""),
                        color = if (product.quantity > 0) PeldatixSlate else PeldatixDanger, fontSize = 11.sp
                    )
                }
                Column {
                    IconButton(onClick = onEdit, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Default.Edit, contentDescription = "تعديل", tint = PeldatixDarkCharcoal)
                    }
                    IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Default.Delete, contentDescription = "حذف", tint = PeldatixDanger)
                    }
                }
            }
            // The status badge always shows. The featured badge is added beside it only for
            // featured products.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                StatusBadge(statusLabel, statusColor)
                if (product.featured) StatusBadge("👑 مميز", PeldatixGold)
            }
            // The reason shows only when it is non-null and the status is REJECTED, so a reason
            // left on a product in another state stays hidden.
            product.rejectionReason?.takeIf { product.approvalStatus == "REJECTED" }?.let {
                Text("سبب الرفض: $it", color = PeldatixDanger, fontSize = 11.5.sp)
            }
            // Both actions appear only for PENDING and share the row equally through weight(1f).
            if (product.approvalStatus == "PENDING") {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        onClick = onApprove,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = PeldatixSuccess)
                    ) { Text("اعتماد", fontWeight = FontWeight.Bold) }
                    OutlinedButton(onClick = onReject, modifier = Modifier.weight(1f)) {
                        Text("رفض", color = PeldatixDanger, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * reason is remembered inside the dialog, so each time the screen brings the dialog back it starts
 * empty.
 */
@Composable
private fun RejectProductDialog(product: ProductResponse, onDismiss: () -> Unit, onReject: (String) -> Unit) {
    var reason by remember { mutableStateOf("") }
    // usePlatformDefaultWidth = false lets the Surface take the full width less its 24.dp padding,
    // instead of the platform's dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxWidth().padding(24.dp), shape = RoundedCornerShape(20.dp), color = PeldatixWhite) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("رفض ${product.name}", color = PeldatixDarkCharcoal, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                OutlinedTextField(value = reason, onValueChange = { reason = it }, label = { Text("سبب الرفض") }, modifier = Modifier.fillMaxWidth())
                Row(modifier = Modifier.align(Alignment.End)) {
                    TextButton(onClick = onDismiss) { Text("إلغاء", color = PeldatixSlate) }
                    // Confirm passes the text as typed, even when empty. The screen's handler
                    // turns a blank reason into null.
                    TextButton(onClick = { onReject(reason) }) { Text("تأكيد الرفض", color = PeldatixDanger) }
                }
            }
        }
    }
}

/**
 * Modifier order matters here. The first padding is an outer margin, clip and the tinted
 * background apply inside it, and the second padding spaces the text from the tinted edge.
 */
@Composable
private fun MessageBanner(message: String, color: Color, onClose: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp).clip(RoundedCornerShape(8.dp))
            .background(color.copy(alpha = 0.1f)).padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(message, color = color, fontSize = 12.sp, modifier = Modifier.weight(1f))
        IconButton(onClick = onClose, modifier = Modifier.size(28.dp)) {
            Icon(Icons.Default.Close, contentDescription = "إغلاق", tint = color, modifier = Modifier.size(16.dp))
        }
    }
}
