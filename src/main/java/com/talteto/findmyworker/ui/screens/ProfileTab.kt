/*
 * Shows the signed-in user's profile tab: a header built from the UserProfile passed in,
 * worker-only skill, location and rate details, a link to notification settings, an admin-only
 * moderation and broadcast section, and sign-out and delete-account buttons. The role string picks
 * the sections, so a role other than "worker" or "admin" sees just the header and the shared
 * buttons. Every action goes to MainViewModel. Sign-out and deletion each pass it a callback that
 * replaces the whole navigation stack with the "auth" screen. Deletion first goes through a
 * confirmation dialog driven by one remembered flag.
 */
package com.talteto.findmyworker.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.talteto.findmyworker.MainViewModel
import com.talteto.findmyworker.data.model.UserProfile

@Composable
fun ProfileTab(viewModel: MainViewModel, profile: UserProfile, navController: NavHostController) {
    // Held with remember, not rememberSaveable, so an open confirmation dialog is dropped when the
    // activity is recreated.
    var showDeleteConfirm by remember { mutableStateOf(false) }

    // Padding comes after verticalScroll, so it pads the scrolled content and scrolls away with it
    // rather than framing the viewport.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ProfilePhoto(profile.photoUrl, 80.dp)
            Spacer(Modifier.width(16.dp))
            Column {
                // A blank name, including one made only of spaces, shows a dash instead of an
                // empty line.
                Text(profile.name.ifBlank { "—" }, style = MaterialTheme.typography.headlineSmall)
                Text(profile.phone)
                Text("भूमिका / Role: ${profile.role}", color = MaterialTheme.colorScheme.primary)
            }
        }

        // Exact, case-sensitive comparison: a role stored as "Worker" would hide this block.
        if (profile.role == "worker") {
            Spacer(Modifier.height(16.dp))
            Text("कौशल्ये / Skills", fontWeight = FontWeight.Bold)
            // An empty list joins to an empty string, so the heading shows with nothing under it.
            Text(profile.skills.joinToString(", "))
            Spacer(Modifier.height(8.dp))
            Text("काम करण्याचे ठिकाण / Work Locations", fontWeight = FontWeight.Bold)
            Text(profile.talukas.joinToString(", "))
            Spacer(Modifier.height(8.dp))
            Text("दर / Rate", fontWeight = FontWeight.Bold)
            Text("₹${profile.ratePerDay} / दिवस (Day)")
        }

        Spacer(Modifier.height(16.dp))
        HorizontalDivider()
        TextButton(onClick = { navController.navigate("notification_preferences") }) { Text("सूचना सेटिंग्ज / Notification Settings") }
        HorizontalDivider()

        // Same exact match as the worker block; only "admin" mounts AdminSection, and with it the
        // pending-worker fetch.
        if (profile.role == "admin") {
            AdminSection(viewModel)
            HorizontalDivider()
        }

        Spacer(Modifier.height(16.dp))
        // Clearing the whole back stack keeps Back from returning to a signed-in screen.
        Button(
            onClick = { viewModel.signOut { navController.navigate("auth") { popUpTo(navController.graph.id) { inclusive = true } } } },
            modifier = Modifier.fillMaxWidth()
        ) { Text("बाहेर पडा / Sign Out") }
        Spacer(Modifier.height(8.dp))
        OutlinedButton(
            onClick = { showDeleteConfirm = true },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
        ) { Text("खाते हटवा / Delete Account") }
    }

    // AlertDialog opens in its own window, so its place after the Column only ties its lifetime to
    // showDeleteConfirm.
    if (showDeleteConfirm) {
        // Dismissing, cancelling and confirming all clear the flag. Confirm clears it before
        // calling deleteAccount, so the dialog is gone while deletion runs. Navigation to "auth"
        // happens only when the view model calls back.
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            title = { Text("खाते हटवायचे? / Delete account?") },
            text = { Text("तुमची सर्व माहिती कायमची हटवली जाईल. / All your data will be permanently deleted.") },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteConfirm = false
                    viewModel.deleteAccount { navController.navigate("auth") { popUpTo(navController.graph.id) { inclusive = true } } }
                }) { Text("हटवा / DELETE", color = Color.Red) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirm = false }) { Text("रद्द / CANCEL") }
            }
        )
    }
}

/**
 * Admin tools: the workers awaiting approval, each with approve and reject, and a form that
 * broadcasts a title and a message.
 */
@Composable
private fun AdminSection(viewModel: MainViewModel) {
    // The list recomposes whenever the view model replaces pendingWorkers, so an approved or
    // rejected card disappears only once the view model updates the list.
    val pendingWorkers by viewModel.pendingWorkers.collectAsState()
    // The title and body survive recomposition but reset to empty whenever AdminSection leaves the
    // composition, for example when the tab changes.
    var title by remember { mutableStateOf("") }
    var body by remember { mutableStateOf("") }
    val context = LocalContext.current

    // Keyed on Unit, so the fetch runs once each time this section enters the composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { viewModel.fetchPendingWorkers() }

    Spacer(Modifier.height(16.dp))
    Text("प्रलंबित कामगार / Pending Workers", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    if (pendingWorkers.isEmpty()) {
        Text("कोणीही प्रलंबित नाही / No pending workers", color = Color.Gray)
    }
    // Cards follow the order of pendingWorkers, and both buttons act on the worker's uid, not on
    // its position.
    pendingWorkers.forEach { worker ->
        Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            Column(Modifier.padding(12.dp)) {
                Text(worker.name, fontWeight = FontWeight.Bold)
                Text(worker.phone)
                Text(worker.skills.joinToString(", "), style = MaterialTheme.typography.bodySmall)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { viewModel.approveWorker(worker.uid) }) { Text("मंजूर / Approve") }
                    OutlinedButton(onClick = { viewModel.rejectWorker(worker.uid) }) { Text("नाकारा / Reject") }
                }
            }
        }
    }

    Spacer(Modifier.height(16.dp))
    Text("सर्वांना सूचना / Broadcast", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    OutlinedTextField(value = title, onValueChange = { title = it }, modifier = Modifier.fillMaxWidth(), label = { Text("शीर्षक / Title") })
    OutlinedTextField(value = body, onValueChange = { body = it }, modifier = Modifier.fillMaxWidth(), label = { Text("संदेश / Message") })
    Spacer(Modifier.height(8.dp))
    // Enabled only when both fields hold a non-space character; for example, the title "Water cut"
    // with an empty message stays disabled.
    Button(
        onClick = {
            viewModel.sendBroadcast(title, body) {
                // Fields are cleared and the toast shown only inside the view model's callback, so
                // typed text stays in place until the send is reported done.
                title = ""
                body = ""
                Toast.makeText(context, "सूचना पाठवली! / Broadcast sent!", Toast.LENGTH_SHORT).show()
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = title.isNotBlank() && body.isNotBlank()
    ) { Text("पाठवा / Send") }
    Spacer(Modifier.height(16.dp))
}
