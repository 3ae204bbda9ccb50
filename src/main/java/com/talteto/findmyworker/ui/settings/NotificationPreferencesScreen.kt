/*
 * Lists six notification switches. Each one's state is read from the current user profile, and
 * each change is written back through MainViewModel.updateNotificationPref. Every row pairs a
 * preference key with a bilingual label and the stored value, and a tap anywhere in the row sends
 * the key and the new value. The rows hold no local state, so a switch changes position only after
 * userProfile emits a profile carrying the new value.
 */
package com.talteto.findmyworker.ui.settings

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.talteto.findmyworker.MainViewModel
import com.talteto.findmyworker.data.model.NotificationPrefs
import com.talteto.findmyworker.ui.screens.NavigationIcon

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationPreferencesScreen(navController: NavHostController) {
    // The activity-scoped MainViewModel, the same instance NavGraph created
    val viewModel = hiltViewModel<MainViewModel>(LocalContext.current as ComponentActivity)
    val profile by viewModel.userProfile.collectAsState()
    // Before a profile has loaded, or when it has no preferences, the NotificationPrefs defaults
    // are shown, and taps still send updates.
    val prefs = profile?.notificationPreferences ?: NotificationPrefs()

    // Keys are the NotificationPrefs field names stored under notificationPreferences
    val toggles = listOf(
        Triple("jobAlerts", "कामाच्या सूचना / Job Alerts", prefs.jobAlerts),
        Triple("newLeads", "नवीन ग्राहक / New Leads", prefs.newLeads),
        Triple("messages", "संदेश / Messages", prefs.messages),
        Triple("marketplace", "बाजार / Marketplace", prefs.marketplace),
        Triple("adActivity", "जाहिरात हालचाल / Ad Activity", prefs.adActivity),
        Triple("announcements", "घोषणा / Announcements", prefs.announcements)
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("सूचना सेटिंग्ज / Notification Settings") },
                navigationIcon = { NavigationIcon(navController) }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            // Destructured in Triple order, key first; swapping the fields would send a label as
            // the preference key.
            toggles.forEach { (key, label, checked) ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .toggleable(
                            value = checked,
                            role = Role.Switch,
                            onValueChange = { viewModel.updateNotificationPref(key, it) }
                        )
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the label all the free width, pushing the switch to the
                    // row's end.
                    Text(label, Modifier.weight(1f))
                    // With onCheckedChange null, the Switch is not a click target of its own. The
                    // row's toggleable, marked Role.Switch, carries the click and the switch role,
                    // so each preference has a single target.
                    Switch(checked = checked, onCheckedChange = null)
                }
            }
        }
    }
}
