/*
 * Renders the admin's list of vendor applications or, when one is selected, that application's
 * detail, all driven by the view model's UI state. Each user action is forwarded to the view
 * model, and the screen redraws from the state it publishes: search text, status chip, card tap,
 * refresh, back, approve and reject. Whether the list or the detail shows depends only on whether
 * selectedApplication is null. Messages travel one way: the state carries them, a snackbar shows
 * them, and then clearMessages is called.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.peldatix.admin.presentation.vendor

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel

import com.peldatix.admin.data.remote.VendorApplicationDto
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
 * These labels are also the exact values passed to setStatusFilter and compared with
 * selectedStatus, so a chip shows as selected only when the state holds the same string. "ALL" is
 * sent like the others, with no special handling here.
 */
private val statusFilters = listOf("ALL", "PENDING", "APPROVED", "REJECTED")

/**
 * Vendor applications, filtered and searched on the server. A card opens the application's
 * detail, with its documents and the approve and reject actions; back closes it.
 */
@Composable
fun VendorApplicationsScreen(viewModel: VendorApplicationsViewModel = hiltViewModel()) {
    // collectAsState recomposes the screen on each new state the view model's StateFlow publishes.
    val uiState by viewModel.uiState.collectAsState()
    // Remembered so the snackbar queue survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    val selected = uiState.selectedApplication

    // Keyed on both messages, so the effect restarts whenever either changes. A new message that
    // arrives while a snackbar is up cancels the running effect, and its snackbar, before
    // clearMessages runs.
    LaunchedEffect(uiState.error, uiState.successMessage) {
        // The error wins when both are set. With neither set, the effect ends without touching the
        // view model, so clearing the messages does not start a loop.
        val message = uiState.error ?: uiState.successMessage ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(message)
        // Runs only after the snackbar is dismissed or times out. Clearing changes both keys to
        // null, which restarts the effect, and it returns at once.
        viewModel.clearMessages()
    }
    // Back is intercepted only while a detail is open and returns to the list. On the list, back
    // falls through to whatever handles it next.
    BackHandler(enabled = selected != null) { viewModel.selectApplication(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(Screen.VendorApplications.title, color = PeldatixDarkCharcoal, fontSize = 16.sp, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    if (selected != null) {
                        // Same action as the back handler above, shown only in the detail view.
                        IconButton(onClick = { viewModel.selectApplication(null) }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                    }
                },
                actions = {
                    IconButton(onClick = { viewModel.loadApplications() }) { Icon(Icons.Default.Refresh, contentDescription = "Refresh") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = PeldatixOffWhite
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // One bar covers both list loading and a pending approve or reject.
            if (uiState.isLoading || uiState.isReviewing) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = PeldatixGold)
            }
            if (selected != null) {
                // The id comes from the application selected in this composition. The detail
                // reports only the decision and an optional reason.
                ApplicationDetail(selected, uiState.isReviewing) { approved, reason ->
                    viewModel.reviewApplication(selected.id, approved, reason)
                }
            } else {
                // Each keystroke goes straight to the view model, and the field shows
                // uiState.searchQuery. Typed text therefore appears only once the view model
                // stores it.
                OutlinedTextField(
                    value = uiState.searchQuery,
                    onValueChange = viewModel::setSearchQuery,
                    placeholder = { Text("Business, applicant, email or CR") },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
                )
                // Scrolls sideways so the four chips still fit on narrow screens.
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    statusFilters.forEach { status ->
                        FilterChip(
                            selected = uiState.selectedStatus == status,
                            onClick = { viewModel.setStatusFilter(status) },
                            label = { Text(status, fontSize = 12.sp) },
                            colors = FilterChipDefaults.filterChipColors(selectedContainerColor = PeldatixGold.copy(alpha = 0.2f))
                        )
                    }
                }
                // Shows totalApplications from the state, not the size of the list below.
                Text(
                    "Total applications: ${uiState.totalApplications}",
                    color = PeldatixSlate,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
                )
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keyed by id so rows keep their identity when the list reloads or is
                    // refiltered. Ids must be unique, since duplicate keys make LazyColumn throw.
                    items(uiState.applications, key = { it.id }) { app ->
                        ApplicationCard(app) { viewModel.selectApplication(app) }
                    }
                }
            }
        }
    }
}

/**
 * Anything other than APPROVED or REJECTED, including PENDING and unknown values, gets the warning
 * color.
 */
private fun statusColor(status: String) = when (status) {
    "APPROVED" -> PeldatixSuccess
    "REJECTED" -> PeldatixDanger
    else -> PeldatixWarning
}

/**
 * The whole card is the tap target. The name and status share the first row, and the Arabic name
 * line appears only when it is present.
 */
@Composable
private fun ApplicationCard(app: VendorApplicationDto, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = PeldatixWhite),
        border = BorderStroke(1.dp, PeldatixBorder)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row {
                // weight(1f) gives a long name the free width to wrap in, keeping the status flush
                // right.
                Text(app.businessName, color = PeldatixDarkCharcoal, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                Text(app.status, color = statusColor(app.status), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            app.businessNameAr?.let { Text(it, color = PeldatixDarkCharcoal, fontSize = 13.sp) }
            // Nulls are dropped before joining. A missing email gives just the name with no
            // trailing separator, and if both are missing the line is empty.
            Text(listOfNotNull(app.userName, app.userEmail).joinToString(" · "), color = PeldatixSlate, fontSize = 12.sp)
            // take(10) keeps at most the first ten characters of createdAt; a shorter string is
            // kept whole.
            Text(listOfNotNull(app.city, app.countryCode, app.createdAt?.take(10)).joinToString(" · "), color = PeldatixSlate, fontSize = 11.sp)
        }
    }
}

/**
 * Shows one application in full with the review controls. Decisions go up through onReview;
 * nothing is sent from here.
 */
@Composable
private fun ApplicationDetail(app: VendorApplicationDto, isReviewing: Boolean, onReview: (approved: Boolean, reason: String?) -> Unit) {
    val context = LocalContext.current
    // Keyed on app.id so opening another application starts with an empty reason. Going back to
    // the list removes this composable, so the text is also lost on leaving.
    var reason by remember(app.id) { mutableStateOf("") }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = PeldatixWhite),
            border = BorderStroke(1.dp, PeldatixBorder)
        ) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Rows follow this order, and pairs with a null or blank value are skipped. For
                // example, an application with no rejectionReason shows no "Rejection reason" row.
                listOf(
                    "Business name" to app.businessName,
                    "Arabic name" to app.businessNameAr,
                    "Business type" to app.businessType,
                    "Applicant" to app.userName,
                    "Email" to app.userEmail,
                    "Phone" to app.phoneNumber,
                    "Commercial registration" to app.commercialRegistration,
                    "Tax number" to app.taxNumber,
                    "Country" to app.countryCode,
                    "City" to app.city,
                    "Address" to app.address,
                    "Website" to app.websiteUrl,
                    "Bank" to app.bankName,
                    "Bank account" to app.bankAccountNumber,
                    "Status" to app.status,
                    "Rejection reason" to app.rejectionReason,
                    "Submitted" to app.createdAt?.take(10),
                ).forEach { (label, value) ->
                    if (!value.isNullOrBlank()) {
                        Row {
                            // The weighted label takes the spare width, pushing the value to the
                            // right edge.
                            Text(label, color = PeldatixSlate, fontSize = 12.sp, modifier = Modifier.weight(1f))
                            Text(value, color = PeldatixDarkCharcoal, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }
        // A button appears only for a non-null URL; an empty string still gets one.
        listOf(
            "Commercial registration document" to app.crDocumentUrl,
            "Tax document" to app.taxDocumentUrl,
            "ID document" to app.idDocumentUrl,
        ).forEach { (label, url) ->
            if (url != null) {
                // Opens the link outside this app through an ACTION_VIEW intent started from the
                // composition's context, for example in a browser for an http URL.
                OutlinedButton(
                    onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Icon(Icons.Default.Description, contentDescription = null)
                    Text(label, modifier = Modifier.padding(start = 8.dp))
                }
            }
        }
        // Only the Reject button reads this text; Approve ignores it.
        OutlinedTextField(
            value = reason,
            onValueChange = { reason = it },
            label = { Text("Rejection reason") },
            modifier = Modifier.fillMaxWidth()
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Both buttons are disabled while isReviewing is true, so a second tap cannot submit
            // again until the review finishes.
            Button(
                onClick = { onReview(true, null) },
                enabled = !isReviewing,
                colors = ButtonDefaults.buttonColors(containerColor = PeldatixSuccess),
                modifier = Modifier.weight(1f)
            ) { Text("Approve") }
            // A blank reason, for example only spaces, is sent as null. Any other text is passed
            // untrimmed.
            Button(
                onClick = { onReview(false, reason.ifBlank { null }) },
                enabled = !isReviewing,
                colors = ButtonDefaults.buttonColors(containerColor = PeldatixDanger),
                modifier = Modifier.weight(1f)
            ) { Text("Reject") }
        }
    }
}
