/*
 * Covers the in-app notification list and its deep links, the notification preference switches,
 * and the push messaging service. Each test signs a user up first and reads Firestore directly to
 * confirm what the UI did. profile loads the users document and fails if it is missing, and
 * startAtMain returns only after the main route is reached. toggle finds a switch's state by
 * walking up from a matching text node to the nearest node that carries a toggleable state. The
 * listing confirmation is triggered by calling MarketplaceViewModel.postListing directly rather
 * than through the form.
 */
package com.talteto.findmyworker

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import com.talteto.findmyworker.data.model.AppNotification
import com.talteto.findmyworker.data.model.ItemCondition
import com.talteto.findmyworker.data.model.MarketplaceListing
import com.talteto.findmyworker.data.model.UserProfile
import com.talteto.findmyworker.service.FindMyWorkerMessagingService
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    /**
     * A getter, so every use asks FirebaseFirestore.getInstance() again.
     */
    private val db get() = FirebaseFirestore.getInstance()

    private fun profile(uid: String): UserProfile = runBlocking {
        // The !! makes a missing users document fail at once.
        db.collection("users").document(uid).get().await().toObject(UserProfile::class.java)!!
    }

    private fun startAtMain(): AppDriver =
        AppDriver.start().also { app -> app.waitUntil(what = "main") { app.route == "main" } }

    @Test
    fun postedListingConfirmationIsListedUnreadAndOpensTheListing() {
        val uid = AppDriver.signUp("token-notif-1", "+919800000001", "customer", "Seller One")
        val app = startAtMain()
        app.navigate("notifications")
        // The list starts empty, so the item that appears next comes from the post below.
        app.waitFor("कोणत्याही सूचना नाहीत / No notifications")

        val market = ViewModelProvider(app.activity)[MarketplaceViewModel::class.java]
        // The profile must be loaded before postListing is called.
        app.waitUntil(what = "profile") { market.userProfile.value != null }
        // Called directly with empty collections for the remaining arguments and a callback that
        // does nothing. The open notification screen then has to show the new item without any
        // refresh from the test.
        market.postListing("Old Bicycle", "Rides well", "vehicles", "", 1500L, false,
            ItemCondition.USED_GOOD, "Haveli", emptyList(), emptyMap(), app.activity) {}

        app.waitFor("Old Bicycle")
        // The unread marker shows the new item has not been read yet.
        assertTrue(app.has("नवीन / New"))

        // After a fresh start no listing is loaded yet; the link still opens the seller's own listing.
        val fresh = startAtMain()
        fresh.navigate("notifications")
        fresh.waitFor("Old Bicycle")
        fresh.click("Old Bicycle")
        fresh.waitFor("Mark as Sold")
        // The route is the pattern with its placeholder. The actual id is read from the back stack
        // arguments below.
        assertEquals("marketplace_detail/{listingId}", fresh.route)

        val item = runBlocking {
            db.collection("notifications").document(uid).collection("items").get().await()
                .toObjects(AppNotification::class.java).single()
        }
        // Opening the item marked it read in Firestore.
        assertTrue(item.isRead)
        val listingId = fresh.navController.currentBackStackEntry!!.arguments!!.getString("listingId")!!
        assertEquals("findmyworker://listing/$listingId", item.deepLink)
        assertEquals("Old Bicycle", runBlocking {
            db.collection("marketplace_listings").document(listingId).get().await()
                .toObject(MarketplaceListing::class.java)!!.title
        })
    }

    @Test
    fun jobLinkForwardsToMainAndBackLeavesIt() {
        val uid = AppDriver.signUp("token-notif-4", "+919800000004", "worker", "Link Worker")
        runBlocking {
            // A bare map with only title, deepLink and createdAt, so the list must show an item
            // that has just these fields.
            db.collection("notifications").document(uid).collection("items").document("n-job").set(mapOf(
                "title" to "Plumber needed", "deepLink" to "findmyworker://job/j-9", "createdAt" to 1L)).await()
        }
        val app = startAtMain()
        app.navigate("notifications")
        app.waitFor("Plumber needed")
        app.click("Plumber needed")
        // A job link leads to the main route.
        app.waitUntil(what = "main") { app.route == "main" }
        // Back returns to notifications, so the forward kept notifications on the back stack.
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitUntil(what = "notifications") { app.route == "notifications" }
        // Lets the 700 ms screen transition end, so the next test's composition starts on a settled main looper.
        app.idle(45)
    }

    @Test
    fun preferenceTogglesAreSavedToTheProfileAndShownAgain() {
        val uid = AppDriver.signUp("token-notif-2", "+919800000002", "customer", "Pref User")
        val app = startAtMain()
        app.navigate("notification_preferences")
        app.waitFor("Job Alerts")
        val labels = listOf("Job Alerts", "New Leads", "Messages", "Marketplace", "Ad Activity", "Announcements")
        // Every switch starts on for a new profile. The label doubles as the assertion message.
        labels.forEach { assertEquals(it, ToggleableState.On, toggle(app, it)) }

        // Two switches go off while New Leads must stay on, showing that each switch writes only
        // its own field.
        app.click("Job Alerts")
        app.click("Messages")
        app.waitUntil(what = "prefs saved") {
            val prefs = profile(uid).notificationPreferences
            !prefs.jobAlerts && !prefs.messages && prefs.newLeads
        }

        // Leaving and reopening the screen checks that the saved choices are shown again.
        app.navigate("main")
        app.navigate("notification_preferences")
        app.waitUntil(what = "toggles off") {
            app.has("Job Alerts") && toggle(app, "Job Alerts") == ToggleableState.Off &&
                toggle(app, "Messages") == ToggleableState.Off
        }
        // The switch left untouched still reads On after reopening.
        assertEquals(ToggleableState.On, toggle(app, "New Leads"))
    }

    @Test
    fun messagingServiceSavesNewTokenAndPostsNotification() {
        val uid = AppDriver.signUp("token-notif-3", "+919800000003", "customer", "Push User")
        // Built and created through Robolectric, so the service's onCreate runs before its
        // callbacks are used.
        val service = Robolectric.buildService(FindMyWorkerMessagingService::class.java).create().get()

        // The new token is saved to the signed-in user's profile, with a positive update time.
        service.onNewToken("fcm-token-123")
        assertEquals("fcm-token-123", profile(uid).fcmToken)
        assertTrue(profile(uid).fcmTokenUpdatedAt > 0L)

        // The bundle uses the keys that RemoteMessage reads for a notification message, so the
        // service sees this title and body.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("google.message_id", "m-1")
            putString("gcm.n.e", "1")
            putString("gcm.notification.title", "नवीन काम / New job")
            putString("gcm.notification.body", "Plumber needed in Haveli")
        }))
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // single() requires exactly one posted notification.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("नवीन काम / New job", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Plumber needed in Haveli", posted.extras.getString(Notification.EXTRA_TEXT))
    }

    // Toggle state of the switch row whose label contains `label`
    private fun toggle(app: AppDriver, label: String): ToggleableState? = app.nodes()
        .filter { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.contains(label) } == true }
        .firstNotNullOfOrNull { n -> generateSequence(n) { it.parent }
            .firstNotNullOfOrNull { it.config.getOrNull(SemanticsProperties.ToggleableState) } }
}
