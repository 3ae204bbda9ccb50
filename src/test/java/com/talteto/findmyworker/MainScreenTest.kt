/*
 * End-to-end Robolectric tests. They seed Firestore and Firebase Auth directly, start the app
 * through AppDriver, act on the screen by text, and then check both the screen and the stored
 * documents. Users are signed up before the app starts, so it opens on the main route, and
 * startAtMain waits for that. Each test uses its own token and phone, so its users get separate
 * uids. Some tests also take MainViewModel from the activity's ViewModelProvider to read its state
 * or call it without going through the screen.
 */
package com.talteto.findmyworker

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.talteto.findmyworker.data.model.JobPost
import com.talteto.findmyworker.data.model.UserProfile
import com.talteto.findmyworker.util.TALUKAS
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L

    /**
     * These helpers block the test thread until the Firestore write or read completes.
     */
    private fun put(col: String, id: String, data: Map<String, Any>) =
        runBlocking { db.collection(col).document(id).set(data).await() }
    private fun doc(col: String, id: String) = runBlocking { db.collection(col).document(id).get().await() }
    private fun all(col: String) = runBlocking { db.collection(col).get().await() }.documents

    /**
     * The uid doubles as the phone digits, so worker 9811111111 gets phone +919811111111, the
     * number the dial check expects. The three photos give the viewer its "n / 3" count.
     */
    private fun worker(uid: String, name: String, taluka: String, approved: Boolean = true) = put("users", uid, mapOf(
        "uid" to uid, "phone" to "+91$uid", "role" to "worker", "name" to name, "talukas" to listOf(taluka),
        "skills" to listOf("Painter (पेंटर)"), "ratePerDay" to "600", "approved" to approved,
        "skillImages" to listOf("file:///w1.jpg", "file:///w2.jpg", "file:///w3.jpg")))

    /**
     * Waits on the route itself, so a test begins only after the app has routed to main.
     */
    private fun startAtMain(): AppDriver =
        AppDriver.start().also { app -> app.waitUntil(what = "main") { app.route == "main" } }

    @Test
    fun customerFiltersWorkersByTalukaOpensPhotosAndCalls() {
        worker("9811111111", "Ramesh Patil", TALUKAS[6])
        worker("9822222222", "Suresh Jadhav", TALUKAS[1])
        val customer = AppDriver.signUp("token-main-1", "+919700000001", "customer", "Cust One")
        val app = startAtMain()
        app.waitFor("Suresh Jadhav")
        assertTrue(app.has("Ramesh Patil"))

        // The Paithan chip is expected to match TALUKAS[6] and not TALUKAS[1], so the filter keeps
        // Ramesh and drops Suresh.
        app.click("Paithan")
        app.waitUntil(what = "filtered") { !app.has("Suresh Jadhav") }
        assertTrue(app.has("Ramesh Patil"))

        app.click("Ramesh Patil")
        app.waitFor("Work Photos")
        assertEquals("worker_detail/{workerUid}", app.route)
        // The second unlabelled clickable is expected to be the second photo tile, so the viewer
        // opens on 2 / 3.
        app.clickUnlabelled(1)
        app.waitFor("2 / 3")
        app.click("Close")
        app.waitUntil(what = "viewer closed") { !app.has("2 / 3") }

        app.click("Contact")
        // The lead is stored under leads/{workerUid}/contacts and records the customer and the
        // method "call".
        app.waitUntil(what = "lead") {
            runBlocking { db.collection("leads").document("9811111111").collection("contacts").get().await() }
                .documents.any { it.getString("customerId") == customer && it.getString("method") == "call" }
        }
        // The dial intent is read once the lead exists. ACTION_DIAL opens the dialer with tel:+91
        // followed by the worker's uid.
        val dial = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+919811111111", dial.data.toString())
    }

    @Test
    fun customerPostsJobsAndManagesMyJobs() {
        val uid = AppDriver.signUp("token-main-2", "+919700000002", "customer", "Cust Two")
        val app = startAtMain()
        app.click("कामे / Jobs")
        app.waitFor("No jobs yet")
        // The post button stays disabled until every field is filled
        app.type("Title", "Fix roof")
        app.type("Description", "Leaks in rain")
        assertFalse(app.isEnabled("Post Job"))
        app.type("Address", "Ward 3")
        assertTrue(app.isEnabled("Post Job"))
        app.click("Post Job")
        app.waitFor("Status: Open")
        app.type("Title", "Paint wall")
        app.type("Description", "Two coats")
        app.type("Address", "Ward 4")
        app.click("Post Job")
        // Waits for two cards, because the second post appears asynchronously.
        app.waitUntil(what = "two jobs") { app.texts().count { it.contains("Status: Open") } == 2 }
        val texts = app.texts()
        // Newest first: Paint wall, posted second, must come before Fix roof in node order.
        assertTrue("newest first", texts.indexOfFirst { it.contains("Paint wall") } < texts.indexOfFirst { it.contains("Fix roof") })

        // Index 0 hits the first card, Paint wall, so its status moves from Open to In Progress to
        // Completed while Fix roof stays Open.
        app.click("Mark In Progress")
        app.waitFor("Status: In Progress")
        app.click("Mark Completed")
        app.waitFor("Status: Completed")

        // Index 1 is Fix roof's Edit button; type then finds the field by its current value, "Fix
        // roof".
        app.click("Edit", 1)
        app.type("Fix roof", "Fix roof tiles")
        app.click("SAVE")
        app.waitFor("Fix roof tiles")

        // Index 0 again targets Paint wall, and the dialog's confirm button is matched by its full
        // label.
        app.click("Delete")
        app.click("हटवा / DELETE")
        app.waitUntil(what = "deleted") { !app.has("Paint wall") }

        // Only "Fix roof tiles" remains, still Open, which shows that the status changes and the
        // deletion all hit the other job.
        val jobs = runBlocking { db.collection("jobs").whereEqualTo("posterUid", uid).get().await() }
            .toObjects(JobPost::class.java)
        assertEquals(listOf("Fix roof tiles"), jobs.map { it.title })
        assertEquals("Open", jobs.single().status)
    }

    @Test
    fun workerSeesOnlyOpenUnexpiredJobsAndApplies() {
        val now = System.currentTimeMillis()
        // Seeds jobs by id. expiresAt is in absolute milliseconds and is compared against the
        // current time.
        fun job(id: String, title: String, status: String, expiresAt: Long) = put("jobs", id, mapOf(
            "id" to id, "posterUid" to "poster-1", "posterName" to "Poster", "title" to title,
            "description" to "d", "address" to "a", "status" to status, "createdAt" to now, "expiresAt" to expiresAt))
        job("j-open", "Dig well", "Open", now + day)
        job("j-done", "Build shed", "Completed", now + day)
        // now − 1 has just expired, so this job is hidden even though its status is Open.
        job("j-old", "Old fence", "Open", now - 1)
        val uid = AppDriver.signUp("token-main-3", "+919700000003", "worker", "Worker Three")
        val app = startAtMain()
        app.waitFor("Dig well")
        assertFalse(app.has("Build shed"))
        assertFalse(app.has("Old fence"))
        // Expired jobs are also removed at start
        app.waitUntil(what = "expired cleaned") { !doc("jobs", "j-old").exists() }

        // Jobs of other tests in this class may be listed too
        val vm = ViewModelProvider(app.activity)[MainViewModel::class.java]
        // Assumes the Apply buttons follow the order of vm.jobs, so j-open's position in that list
        // picks its button.
        app.click("Apply", vm.jobs.value.indexOfFirst { it.id == "j-open" })
        app.waitUntil(what = "application") {
            // The application links the job, this worker, and the job's poster as customerId.
            runBlocking { db.collection("job_applications").whereEqualTo("jobId", "j-open").get().await() }
                .documents.any { it.getString("workerId") == uid && it.getString("customerId") == "poster-1" }
        }
    }

    @Test
    fun signOutReturnsToSignIn() {
        val uid = AppDriver.signUp("token-main-4", "+919700000004", "customer", "Cust Four")
        val app = startAtMain()
        app.click("प्रोफाइल / Profile")
        app.click("Sign Out")
        app.waitUntil(what = "auth") { app.route == "auth" }
        assertNull(FirebaseAuth.getInstance().currentUser)
        // No earlier entry means popUpTo removed every screen below auth.
        assertNull("back stack cleared", app.navController.previousBackStackEntry)
        // A later change to the signed-out user's document does not load their profile again.
        put("users", uid, mapOf("uid" to uid, "phone" to "+919700000004", "role" to "customer", "name" to "Renamed"))
        app.idle()
        // Checked on the activity's MainViewModel, the instance the screens use.
        assertEquals(ProfileState.NotLoggedIn, ViewModelProvider(app.activity)[MainViewModel::class.java].userProfileState.value)
    }

    @Test
    fun deleteAccountAfterConfirmationRemovesTheUser() {
        val uid = AppDriver.signUp("token-main-5", "+919700000005", "customer", "Cust Five")
        val app = startAtMain()
        app.click("प्रोफाइल / Profile")
        app.click("Delete Account")
        app.click("हटवा / DELETE")
        app.waitUntil(what = "auth") { app.route == "auth" }
        // Both the users document and the auth session are gone once the auth route shows.
        assertFalse(doc("users", uid).exists())
        assertNull(FirebaseAuth.getInstance().currentUser)
        app.idle()
        assertEquals(ProfileState.NotLoggedIn, ViewModelProvider(app.activity)[MainViewModel::class.java].userProfileState.value)
    }

    @Test
    fun adminApprovesAndRejectsPendingWorkersAndBroadcasts() {
        // Two unapproved workers give the admin section two cards.
        worker("9833333333", "Pending One", TALUKAS[0], approved = false)
        worker("9844444444", "Pending Two", TALUKAS[0], approved = false)
        val uid = AppDriver.signUp("token-main-6", "+919700000006", "admin", "Admin Six")
        val app = startAtMain()
        app.click("प्रोफाइल / Profile")
        app.waitFor("Pending One")
        app.click("Approve")
        // Which card Approve hits depends on list order, so the wait only needs exactly one of the
        // two names left.
        app.waitUntil(what = "one left") { app.has("Pending One") != app.has("Pending Two") }
        app.click("Reject")
        app.waitUntil(what = "none left") { app.has("No pending workers") }
        val outcomes = listOf("9833333333", "9844444444").map { doc("users", it) }
        // One document survives with approved true and the other is gone, so rejecting deletes the
        // user document.
        assertEquals(1, outcomes.count { it.exists() && it.getBoolean("approved") == true })
        assertEquals(1, outcomes.count { !it.exists() })

        app.type("Title", "Water cut")
        app.type("Message", "No water tomorrow")
        app.click("पाठवा / Send")
        // The broadcast is stored in notification_topics with the admin's uid as sentBy.
        app.waitUntil(what = "broadcast") {
            all("notification_topics").any { it.getString("title") == "Water cut" && it.getString("sentBy") == uid }
        }
    }

    @Test
    fun chatMessageAndWorkerLookupDoTheirWork() {
        worker("9855555555", "Lookup Worker", TALUKAS[2])
        val uid = AppDriver.signUp("token-main-7", "+919700000007", "customer", "Cust Seven")
        val app = startAtMain()
        val vm = ViewModelProvider(app.activity)[MainViewModel::class.java]
        // Waits for the profile to load before the view model is called directly.
        app.waitUntil(what = "profile") { vm.userProfile.value != null }

        var found: UserProfile? = null
        // The lookup result arrives through the callback, so found is checked inside the wait
        // below.
        vm.fetchWorkerById("9855555555") { found = it }
        vm.sendChatMessage("9855555555", "Are you free tomorrow?")
        // The chat id joins the two uids in sorted order, so either side computes the same id; for
        // example, "abc" and "9855555555" give "9855555555_abc".
        val chatId = listOf(uid, "9855555555").sorted().joinToString("_")
        app.waitUntil(what = "chat") {
            doc("chats", chatId).getString("lastMessage") == "Are you free tomorrow?" && found != null
        }
        assertEquals("Lookup Worker", found!!.name)
        val msg = runBlocking { db.collection("chats").document(chatId).collection("messages").get().await() }
            .documents.single()
        assertEquals(uid, msg.getString("senderId"))
        assertEquals("Are you free tomorrow?", msg.getString("message"))
    }
}
