/*
 * Shows one worker's profile, looked up by uid in the view model's observed worker list, with a
 * not-found message when no entry matches. The screen redraws whenever that list changes, so the
 * lookup runs again on each new list. Tapping the phone number or the Contact surface records a
 * "call" lead through the view model and then opens the dialer. Tapping a work photo stores its
 * index and raises a flag that overlays a full-screen viewer opened at that image.
 */
package com.talteto.findmyworker.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.talteto.findmyworker.MainViewModel
import com.talteto.findmyworker.data.model.UserProfile
import com.talteto.findmyworker.ui.components.FullScreenImageViewer

@OptIn(ExperimentalMaterial3Api::class) @Composable
fun WorkerDetailScreen(workerUid: String, viewModel: MainViewModel, navController: NavHostController) {
    // collectAsState subscribes to the view model's flow, so each new worker list recomposes this
    // function and re-runs the lookup below.
    val workers by viewModel.workers.collectAsState()
    // find returns the first worker whose uid matches, or null; if two entries share a uid, only
    // the first is shown.
    val worker = workers.find { it.uid == workerUid }


    val context = LocalContext.current
    // Declared before the early return so both values stay remembered even while the worker is
    // briefly missing from the list.
    var showViewer by remember { mutableStateOf(false) }
    var viewerStartIdx by remember { mutableIntStateOf(0) }

    // Returning here skips the Scaffold and viewer, so everything below can use worker as
    // non-null.
    if (worker == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Worker not found") }
        return
    }


    Scaffold(topBar = {
        TopAppBar(title = { Text(worker.name) }, navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Default.ArrowBack, contentDescription = "Back") } })
    }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AsyncImage(model = worker.photoUrl, contentDescription = null, modifier = Modifier.size(100.dp))
                Spacer(Modifier.width(16.dp))
                Column {
                    Text(worker.name, style = MaterialTheme.typography.headlineSmall)
                    // The lead is recorded before the dialer starts. ACTION_DIAL only pre-fills
                    // the number and leaves the user to place the call. indication = null removes
                    // the ripple on tap.
                    Text(worker.phone, color = MaterialTheme.colorScheme.primary, modifier = Modifier.clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { viewModel.recordLead(worker.uid, "call"); context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${worker.phone}"))) })
                }
            }
            Spacer(Modifier.height(24.dp))
            Text("कौशल्ये / Skills", fontWeight = FontWeight.Bold)
            // A list such as ["Plumber", "Painter"] shows as "Plumber, Painter"; an empty list
            // gives blank text.
            Text(worker.skills.joinToString(", "))
            Spacer(Modifier.height(16.dp))
            Text("काम करण्याचे ठिकाण / Work Locations", fontWeight = FontWeight.Bold)
            Text(worker.talukas.joinToString(", "))
            Spacer(Modifier.height(16.dp))
            Text("दर / Rate", fontWeight = FontWeight.Bold)
            // A ratePerDay of 500 renders as "₹500 / दिवस (Day)".
            Text("₹${worker.ratePerDay} / दिवस (Day)")
            
            // With no work photos, the whole section is left out, including its heading and
            // spacing.
            if (worker.skillImages.isNotEmpty()) {
                Spacer(Modifier.height(24.dp))
                Text("कामाचे फोटो / Work Photos", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(worker.skillImages.size) { index ->
                        AsyncImage(
                            model = worker.skillImages[index], 
                            contentDescription = null, 
                            modifier = Modifier
                                .size(100.dp)
                                .clickable { 
                                    // The index is set before the flag so the viewer's first
                                    // composition already starts at the tapped photo.
                                    viewerStartIdx = index
                                    showViewer = true 
                                }
                        )
                    }
                }
            }
            
            Spacer(Modifier.height(32.dp))
            // Uses the same handler as the phone number, so a tap on either one records a "call"
            // lead and opens the dialer.
            Surface(
                modifier = Modifier.clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { viewModel.recordLead(worker.uid, "call"); context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${worker.phone}"))) },
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.primary
            ) { Text("संपर्क / Contact") }
        }
    }

    // Composed after the Scaffold and only while the flag is set. Dismissing clears the flag,
    // while the last start index stays until the next photo tap.
    if (showViewer) {
        FullScreenImageViewer(
            images = worker.skillImages,
            initialIndex = viewerStartIdx,
            onDismiss = { showViewer = false }
        )
    }
}
