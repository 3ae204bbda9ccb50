package com.talteto.findmyworker.ui.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.talteto.findmyworker.ui.screens.NavigationIcon
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsScreen(
    navController: NavHostController,
    viewModel: NotificationsViewModel = hiltViewModel()
) {
    val notifications by viewModel.notifications.collectAsState()
    val dateFormat = remember { SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("सूचना / Notifications") },
                navigationIcon = { NavigationIcon(navController) }
            )
        }
    ) { padding ->
        if (notifications.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("कोणत्याही सूचना नाहीत / No notifications")
            }
        } else {
            LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                items(notifications, key = { it.id }) { notification ->
                    Card(
                        onClick = {
                            viewModel.markAsRead(notification)
                            openDeepLink(navController, notification.deepLink)
                        },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = if (notification.isRead) MaterialTheme.colorScheme.surfaceVariant
                            else MaterialTheme.colorScheme.primaryContainer
                        )
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Text(
                                notification.title,
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = if (notification.isRead) FontWeight.Normal else FontWeight.Bold
                            )
                            Text(notification.body, style = MaterialTheme.typography.bodyMedium)
                            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                                Text(dateFormat.format(Date(notification.createdAt)), style = MaterialTheme.typography.bodySmall)
                                Text(
                                    if (notification.isRead) "वाचले / Read" else "नवीन / New",
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// findmyworker://listing/{id} opens the listing, findmyworker://job/{jobId} the job route
private fun openDeepLink(navController: NavHostController, deepLink: String) {
    when {
        deepLink.startsWith("findmyworker://listing/") ->
            navController.navigate("marketplace_detail/${deepLink.removePrefix("findmyworker://listing/")}")
        deepLink.startsWith("findmyworker://job/") ->
            navController.navigate("job/${deepLink.removePrefix("findmyworker://job/")}")
    }
}
