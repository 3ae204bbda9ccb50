/*
 * Shows the listings from the view model's myListings flow, each as an owned card with edit and
 * delete actions. MyListingsScreen collects the listings and loading flags as Compose state and
 * starts one fetch when it first enters composition. It holds two local state values: the listing
 * being edited and the id waiting for delete confirmation. When either is non-null, the matching
 * dialog appears, and confirming or dismissing sets it back to null. EditListingDialog keeps its
 * own field state, starting from the listing, and only builds the updated copy when the user
 * confirms.
 */
package com.talteto.findmyworker.ui.screens

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.talteto.findmyworker.MarketplaceViewModel
import com.talteto.findmyworker.data.model.MarketplaceListing

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyListingsScreen(
    viewModel: MarketplaceViewModel,
    navController: NavHostController
) {
    // collectAsState recomposes the screen whenever the flow emits, so edits and deletes made
    // through the view model show up here once its flow reflects them.
    val myListings by viewModel.myListings.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val context = LocalContext.current
    
    // State for Editing and Deleting
    var editingListing by remember { mutableStateOf<MarketplaceListing?>(null) }
    // Only the id is kept, because deleteListing takes an id; null means no confirmation dialog is
    // shown.
    var listingToDelete by remember { mutableStateOf<String?>(null) }

    // Refresh my listings on open
    LaunchedEffect(Unit) {
        // The Unit key makes this run once each time the screen enters composition, not on every
        // recomposition.
        viewModel.fetchMyListings()
    }

    // Delete Confirmation Dialog
    if (listingToDelete != null) {
        AlertDialog(
            onDismissRequest = { listingToDelete = null },
            title = { Text("जाहिरात हटवायची? / Delete Ad?") },
            text = { Text("तुम्हाला खात्री आहे? ही जाहिरात कायमची हटवली जाईल. / Are you sure? This will permanently delete the listing.") },
            confirmButton = {
                TextButton(onClick = {
                    listingToDelete?.let {
                        // The toast is shown right after this call returns, and no result from the
                        // call is checked before it.
                        viewModel.deleteListing(it)
                        Toast.makeText(context, "जाहिरात हटवली! / Ad Deleted!", Toast.LENGTH_SHORT).show()
                    }
                    listingToDelete = null
                }) { Text("हटवा / DELETE", color = Color.Red) }
            },
            dismissButton = {
                TextButton(onClick = { listingToDelete = null }) { Text("रद्द / CANCEL") }
            }
        )
    }

    // Edit Dialog
    if (editingListing != null) {
        // The non-null assertion depends on the null check just above, because a delegated local
        // var like editingListing cannot be smart cast.
        EditListingDialog(
            listing = editingListing!!,
            onDismiss = { editingListing = null },
            onConfirm = { updatedListing ->
                viewModel.updateListing(updatedListing)
                editingListing = null
                Toast.makeText(context, "जाहिरात अद्यतनित केली! / Ad Updated!", Toast.LENGTH_SHORT).show()
            }
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("मी विकत घेतलेले / My Orders") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
                    }
                }
            )
        }
    ) { padding ->
        if (isLoading && myListings.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (myListings.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("तुम्ही अद्याप कोणतीही जाहिरात दिलेली नाही.")
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding).padding(8.dp)
            ) {
                // No key is given, so items are tracked by position, and each card's lambdas
                // capture the listing for that row.
                items(myListings) { listing ->
                    CompactSaleCard(
                        listing = listing,
                        isOwner = true, // YOU ARE THE OWNER HERE
                        onDelete = { listingToDelete = listing.id },
                        onEdit = { editingListing = listing },
                        onClick = { }
                    )
                }
            }
        }
    }
}

@Composable
fun EditListingDialog(
    listing: MarketplaceListing,
    onDismiss: () -> Unit,
    onConfirm: (MarketplaceListing) -> Unit
) {
    // remember has no keys, so these fields are set from the listing only when the dialog enters
    // composition; closing it removes it from composition, and reopening starts them fresh.
    var title by remember { mutableStateOf(listing.title) }
    var description by remember { mutableStateOf(listing.description) }
    // Price is held as text for the field and turned back into a Long only on confirm.
    var price by remember { mutableStateOf(listing.price.toString()) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("जाहिरात दुरुस्त करा / Edit Details") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text("शीर्षक / Title") },
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(8.dp))
                OutlinedTextField(
                    value = price,
                    onValueChange = { if (it.all { c -> c.isDigit() }) price = it },
                    label = { Text("किंमत / Price") },
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
                Spacer(modifier = Modifier.height(8.dp))
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    label = { Text("वर्णन / Description") },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3
                )
            }
        },
        confirmButton = {
            Surface(
                modifier = Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    // The Surface's clickable has no indication, so tapping shows no ripple. copy
                    // keeps id and every field not named here. toLongOrNull returns null for an
                    // empty string or for digits beyond the Long range, such as 20 nines, and in
                    // both cases the original price is kept. updatedAt is set to the current epoch
                    // time in milliseconds.
                    onConfirm(listing.copy(
                        title = title,
                        description = description,
                        price = price.toLongOrNull() ?: listing.price,
                        updatedAt = System.currentTimeMillis()
                    ))
                },
                color = MaterialTheme.colorScheme.primary,
                shape = MaterialTheme.shapes.medium
            ) {
                // The text is forced white so it stays readable on the primary-coloured Surface.
                Text("अद्यतनित करा / UPDATE", color = Color.White, modifier = Modifier.padding(12.dp))
            }
        },
        dismissButton = {
            TextButton(onDismiss) { Text("रद्द / CANCEL") }
        }
    )
}
