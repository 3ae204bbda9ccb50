package com.talteto.findmyworker.ui.screens

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.talteto.findmyworker.MainViewModel
import com.talteto.findmyworker.MarketplaceViewModel
import com.talteto.findmyworker.ProfileState
import com.talteto.findmyworker.data.model.JobPost
import com.talteto.findmyworker.data.model.UserProfile
import com.talteto.findmyworker.util.TALUKAS

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(viewModel: MainViewModel, marketplaceViewModel: MarketplaceViewModel, navController: NavHostController) {
    val state by viewModel.userProfileState.collectAsState()
    val profile = (state as? ProfileState.Loaded)?.profile
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }

    if (profile == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }

    // Workers do not browse other workers, so their tabs start at Jobs.
    val tabs = if (profile.role == "worker") listOf("jobs", "marketplace", "profile")
    else listOf("workers", "jobs", "marketplace", "profile")
    val tab = tabs[selectedTab.coerceAtMost(tabs.lastIndex)]

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (profile.name.isBlank()) "नमस्कार / Welcome" else "नमस्कार, ${profile.name}") },
                actions = {
                    IconButton(onClick = { navController.navigate("notifications") }) {
                        Icon(Icons.Default.Notifications, contentDescription = "Notifications")
                    }
                }
            )
        },
        bottomBar = {
            NavigationBar {
                tabs.forEachIndexed { index, t ->
                    NavigationBarItem(
                        selected = t == tab,
                        onClick = { selectedTab = index },
                        icon = {
                            Icon(
                                when (t) {
                                    "workers" -> Icons.Default.Build
                                    "jobs" -> Icons.AutoMirrored.Filled.List
                                    "marketplace" -> Icons.Default.ShoppingCart
                                    else -> Icons.Default.Person
                                },
                                contentDescription = null
                            )
                        },
                        label = {
                            Text(
                                when (t) {
                                    "workers" -> "कामगार / Workers"
                                    "jobs" -> "कामे / Jobs"
                                    "marketplace" -> "बाजार / Marketplace"
                                    else -> "प्रोफाइल / Profile"
                                }
                            )
                        }
                    )
                }
            }
        }
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            when (tab) {
                "workers" -> WorkersTab(viewModel, navController)
                "jobs" -> if (profile.role == "worker") WorkerJobsTab(viewModel) else CustomerJobsTab(viewModel)
                "marketplace" -> MarketplaceTab(marketplaceViewModel, navController)
                else -> ProfileTab(viewModel, profile, navController)
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun WorkersTab(viewModel: MainViewModel, navController: NavHostController) {
    var selectedTaluka by rememberSaveable { mutableStateOf("All") }
    val workers by viewModel.workers.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    LaunchedEffect(selectedTaluka) { viewModel.fetchWorkers(selectedTaluka) }

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            (listOf("All") + TALUKAS).forEach { taluka ->
                FilterChip(
                    selected = selectedTaluka == taluka,
                    onClick = { selectedTaluka = taluka },
                    label = { Text(if (taluka == "All") "सर्व / All" else taluka) }
                )
            }
        }
        if (isLoading && workers.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else if (workers.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("या भागात कामगार नाहीत / No workers found")
            }
        } else {
            LazyColumn(contentPadding = PaddingValues(8.dp)) {
                items(workers, key = { it.uid }) { worker ->
                    WorkerCard(worker) { navController.navigate("worker_detail/${worker.uid}") }
                }
            }
        }
    }
}

@Composable
private fun WorkerCard(worker: UserProfile, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onClick)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            ProfilePhoto(worker.photoUrl, 64.dp)
            Spacer(Modifier.width(12.dp))
            Column {
                Text(worker.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(worker.skills.joinToString(", "), style = MaterialTheme.typography.bodySmall)
                Text(
                    worker.talukas.joinToString(", "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                if (worker.ratePerDay.isNotBlank()) {
                    Text("₹${worker.ratePerDay} / दिवस (Day)", color = MaterialTheme.colorScheme.primary)
                }
            }
        }
    }
}

@Composable
private fun CustomerJobsTab(viewModel: MainViewModel) {
    var title by rememberSaveable { mutableStateOf("") }
    var description by rememberSaveable { mutableStateOf("") }
    var address by rememberSaveable { mutableStateOf("") }
    val myJobs by viewModel.myJobs.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val jobToDelete = remember { mutableStateOf<String?>(null) }
    val editingJob = remember { mutableStateOf<JobPost?>(null) }

    LaunchedEffect(Unit) { viewModel.fetchMyJobs() }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("काम टाका / Post a Job", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(value = title, onValueChange = { title = it }, modifier = Modifier.fillMaxWidth(), label = { Text("शीर्षक / Title") })
        OutlinedTextField(value = description, onValueChange = { description = it }, modifier = Modifier.fillMaxWidth(), label = { Text("वर्णन / Description") })
        OutlinedTextField(value = address, onValueChange = { address = it }, modifier = Modifier.fillMaxWidth(), label = { Text("पत्ता / Address") })
        Spacer(Modifier.height(8.dp))
        // Every field is required, as the register button requires its own.
        val isEnabled = title.isNotBlank() && description.isNotBlank() && address.isNotBlank()
        Button(
            onClick = { viewModel.postJob(title, description, address) { title = ""; description = ""; address = "" } },
            modifier = Modifier.fillMaxWidth(),
            enabled = isEnabled && !isLoading
        ) { Text("काम पोस्ट करा / Post Job") }

        Spacer(Modifier.height(24.dp))
        Text("माझी कामे / My Jobs", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        if (myJobs.isEmpty()) {
            Text("अद्याप कोणतेही काम नाही / No jobs yet", color = Color.Gray)
        }
        myJobs.forEach { job ->
            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                MyJobCardContent(job, jobToDelete, viewModel, editingJob)
            }
        }
    }

    if (jobToDelete.value != null) {
        AlertDialog(
            onDismissRequest = { jobToDelete.value = null },
            title = { Text("काम हटवायचे? / Delete Job?") },
            text = { Text("तुम्हाला खात्री आहे? / Are you sure?") },
            confirmButton = {
                TextButton(onClick = {
                    jobToDelete.value?.let { viewModel.deleteJob(it) }
                    jobToDelete.value = null
                }) { Text("हटवा / DELETE", color = Color.Red) }
            },
            dismissButton = {
                TextButton(onClick = { jobToDelete.value = null }) { Text("रद्द / CANCEL") }
            }
        )
    }

    editingJob.value?.let { job ->
        EditJobDialog(job, onDismiss = { editingJob.value = null }) { updated ->
            viewModel.updateJob(updated)
            editingJob.value = null
        }
    }
}

@Composable
private fun EditJobDialog(job: JobPost, onDismiss: () -> Unit, onConfirm: (JobPost) -> Unit) {
    var title by remember { mutableStateOf(job.title) }
    var description by remember { mutableStateOf(job.description) }
    var address by remember { mutableStateOf(job.address) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("काम दुरुस्त करा / Edit Job") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                OutlinedTextField(value = title, onValueChange = { title = it }, modifier = Modifier.fillMaxWidth(), label = { Text("शीर्षक / Title") })
                OutlinedTextField(value = description, onValueChange = { description = it }, modifier = Modifier.fillMaxWidth(), label = { Text("वर्णन / Description") })
                OutlinedTextField(value = address, onValueChange = { address = it }, modifier = Modifier.fillMaxWidth(), label = { Text("पत्ता / Address") })
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(job.copy(title = title, description = description, address = address)) },
                enabled = title.isNotBlank() && description.isNotBlank() && address.isNotBlank()
            ) { Text("जतन करा / SAVE") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("रद्द / CANCEL") }
        }
    )
}

@Composable
private fun WorkerJobsTab(viewModel: MainViewModel) {
    val jobs by viewModel.jobs.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val context = LocalContext.current

    LaunchedEffect(Unit) { viewModel.fetchJobs() }

    if (isLoading && jobs.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    } else if (jobs.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("सध्या कोणतेही काम उपलब्ध नाही / No open jobs")
        }
    } else {
        LazyColumn(contentPadding = PaddingValues(8.dp)) {
            items(jobs, key = { it.id }) { job ->
                Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Column(Modifier.padding(12.dp)) {
                        Text(job.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        Text(
                            job.address,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(job.description)
                        Text("— ${job.posterName}", style = MaterialTheme.typography.bodySmall)
                        Spacer(Modifier.height(8.dp))
                        Button(onClick = {
                            viewModel.applyToJob(job.id, job.title, job.posterUid)
                            Toast.makeText(context, "अर्ज पाठवला! / Applied!", Toast.LENGTH_SHORT).show()
                        }) { Text("अर्ज करा / Apply") }
                    }
                }
            }
        }
    }
}

/** A round profile photo, or a person icon while there is none. */
@Composable
internal fun ProfilePhoto(url: String, size: Dp) {
    if (url.isNotBlank()) {
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = Modifier.size(size).clip(CircleShape),
            contentScale = ContentScale.Crop
        )
    } else {
        Icon(Icons.Default.Person, null, Modifier.size(size), tint = Color.Gray)
    }
}
