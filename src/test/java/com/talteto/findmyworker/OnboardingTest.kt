/*
 * Walks new and returning users through sign-in and first setup. That covers phone sign-in with
 * the code read from the log, Google sign-in that then asks for a phone, role choice, worker
 * registration with photos, and routing from splash. The @Before hook signs out of FirebaseAuth,
 * so each test starts with nobody signed in. requestCode and signInWithPhone drive the phone
 * screens, png writes a 64×48 PNG and returns its file URI, and answerPicker answers the next
 * started picker with a given result. Outcomes are checked in the users document that user reads.
 */
package com.talteto.findmyworker

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.talteto.findmyworker.util.ADMIN_PHONE
import com.talteto.findmyworker.util.SKILLS
import com.talteto.findmyworker.util.TALUKAS
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    /**
     * A getter, so every use asks FirebaseAuth.getInstance() again.
     */
    private val auth get() = FirebaseAuth.getInstance()

    /**
     * Runs before each test, so none inherits a user signed in by an earlier one.
     */
    @Before
    fun signedOut() = auth.signOut()
    /**
     * Returns the snapshot as is, which may hold no data.
     */
    private fun user(uid: String) = runBlocking { FirebaseFirestore.getInstance().collection("users").document(uid).get().await() }

    /** Types the 10 digits, sends the code and returns the code the SMS stand-in logged. */
    private fun requestCode(app: AppDriver, digits: String): String {
        // The auth route must be showing before the number is typed.
        app.waitUntil(what = "auth") { app.route == "auth" }
        app.type("Mobile Number", digits)
        app.click("Send OTP")
        app.waitFor("OTP Code")
        // The code comes from the last line logged under the PhoneAuthProvider tag, which must
        // name the full +91 number. That line also serves as the failure message.
        val sms = ShadowLog.getLogsForTag("PhoneAuthProvider").last().msg
        assertTrue(sms, sms.contains("+91$digits"))
        // The last run of six digits in the logged line is taken as the code.
        return Regex("\\d{6}").findAll(sms).last().value
    }

    private fun signInWithPhone(app: AppDriver, digits: String) {
        app.type("OTP Code", requestCode(app, digits))
        app.click("Verify")
        // Signed in means the Firebase user has this number and the app has left both auth and
        // splash. Where it goes next depends on the saved profile.
        app.waitUntil(what = "signed in") { auth.currentUser?.phoneNumber == "+91$digits" && app.route != "auth" && app.route != "splash" }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun newUserSignsInWithPhoneAndRegistersAsWorker() {
        val app = AppDriver.start()
        signInWithPhone(app, "9876500001")
        val uid = auth.currentUser!!.uid
        app.waitUntil(what = "role_select") { app.route == "role_select" }
        app.click("I am a Worker")
        app.waitUntil(what = "registration") { app.route == "registration" }

        app.type("Name", "Sunil Patil")
        app.click("Paithan")
        app.click("Gangapur")
        app.click(SKILLS[2])
        app.type("Rate", "700")
        // The photo slots have no label, so they are clicked by index among unlabelled nodes.
        // Index 0 opens the profile photo picker and index 1 the work photo picker.
        app.clickUnlabelled(0)
        // A single pick comes back as the result Intent's data URI.
        answerPicker(app, Intent().setData(png(app, "profile")))
        app.clickUnlabelled(1)
        // Four work photos come back together in one ClipData.
        pickWork(app, (1..4).map { png(app, "work$it") })
        // On a phone 360dp wide the add tile wraps below four photos, whole, for the fifth.
        val addTile = app.unlabelled(5)
        assertEquals(addTile.size.height, addTile.size.width)
        app.clickUnlabelled(5)
        pickWork(app, listOf(png(app, "work5")))
        // Register is clicked only after it turns enabled.
        app.waitUntil(what = "register enabled") { app.isEnabled("Register") }
        app.click("Register")
        app.waitUntil(30_000, "main") { app.route == "main" }

        val doc = user(uid)
        assertEquals("worker", doc.getString("role"))
        assertEquals("Sunil Patil", doc.getString("name"))
        // Compared as sets because the order in which talukas are saved is not checked.
        assertEquals(setOf(TALUKAS[6], TALUKAS[4]), (doc.get("talukas") as List<*>).toSet())
        assertEquals(listOf(SKILLS[2]), doc.get("skills"))
        assertEquals("700", doc.getString("ratePerDay"))
        assertEquals(true, doc.getBoolean("approved"))
        assertEquals("+919876500001", doc.getString("phone"))
        val photos = listOf(doc.getString("photoUrl")!!) + (doc.get("skillImages") as List<*>).map { it as String }
        // One profile photo plus five work photos gives 6 URLs, and each must parse to an existing
        // local file.
        assertEquals(6, photos.size)
        photos.forEach { assertTrue(it, File(Uri.parse(it).path!!).isFile) }

        // Registering again with a photo that can no longer be read fails and keeps the saved photos.
        app.navigate("registration")
        // The form, not the profile view, must be showing before typing.
        app.waitUntil(what = "registration form") { app.has("Work Photos") && !app.has("प्रोफाइल / Profile") }
        app.type("Name", "Sunil Patil")
        app.click("Paithan")
        app.click(SKILLS[2])
        app.clickUnlabelled(1)
        // The third file is deleted right after it is written, so its URI is well formed but
        // unreadable when the upload reaches it.
        pickWork(app, listOf(png(app, "new1"), png(app, "new2"), png(app, "gone").also { File(it.path!!).delete() }))
        assertTrue(app.isEnabled("Register"))
        app.click("Register")
        app.waitUntil(what = "error toast") { ShadowToast.getTextOfLatestToast()?.startsWith("त्रुटी") == true }
        assertTrue("form back for another try", app.isEnabled("Register"))
        // photos.drop(1) is the five work photo URLs from the first registration. The saved
        // skillImages list must be unchanged, and every earlier file must still be on disk.
        assertEquals(photos.drop(1), user(uid).get("skillImages"))
        photos.forEach { assertTrue(it, File(Uri.parse(it).path!!).isFile) }
    }

    private fun pickWork(app: AppDriver, work: List<Uri>) = answerPicker(app, Intent().apply {
        // newRawUri takes the first URI with no label, and the rest are added as items, so every
        // picked URI reaches the result in order.
        clipData = ClipData.newRawUri(null, work[0]).apply { work.drop(1).forEach { addItem(ClipData.Item(it)) } }
    })

    @Test
    fun wrongCodeShowsErrorAndStaysSignedOut() {
        val app = AppDriver.start()
        val code = requestCode(app, "9876500002")
        // Each digit is raised by one with 9 wrapping to 0, so every digit differs. For example,
        // 123459 becomes 234560.
        app.type("OTP Code", code.map { if (it == '9') '0' else it + 1 }.joinToString(""))
        app.click("Verify")
        app.waitFor("verification code from SMS is invalid")
        // A rejected code leaves no Firebase user.
        assertNull(auth.currentUser)
        assertEquals("auth", app.route)
    }

    @Test
    fun googleSignInAsksForPhoneThenCustomerGoesToMain() {
        // The device has no framework credential service, so Credential Manager uses the provider
        // the manifest names (the stand-in for Google's sign-in service).
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        val app = AppDriver.start()
        app.waitUntil(what = "auth") { app.route == "auth" }
        app.click("Sign in with Google")
        // A Google account has no phone number, so the app asks for one before role selection.
        app.waitUntil(what = "phone_input") { app.route == "phone_input" }
        val uid = auth.currentUser!!.uid
        assertNull(auth.currentUser!!.phoneNumber)

        app.type("Mobile Number", "9876500003")
        app.click("Continue")
        app.waitUntil(what = "role_select") { app.route == "role_select" }
        // Continue saves the number with the +91 prefix in the user's document.
        assertEquals("+919876500003", user(uid).getString("phone"))
        app.click("I am a Customer")
        app.waitUntil(what = "main") { app.route == "main" }
        assertEquals("customer", user(uid).getString("role"))
    }

    @Test
    fun adminPhoneIsSeededAsAdmin() {
        val app = AppDriver.start()
        // ADMIN_PHONE without its +91 prefix is typed as the ten digits.
        signInWithPhone(app, ADMIN_PHONE.removePrefix("+91"))
        val uid = auth.currentUser!!.uid
        // Polls until the users document shows the admin role.
        app.waitUntil(what = "admin role") { user(uid).getString("role") == "admin" }
    }

    @Test
    fun splashSendsWorkerWithoutNameToRegistration() {
        runBlocking {
            // Signs in with a Google credential outside the UI, then writes a profile with a role
            // but no name before the app starts.
            val uid = auth.signInWithCredential(GoogleAuthProvider.getCredential("token-onboarding-5", null)).await().user!!.uid
            FirebaseFirestore.getInstance().collection("users").document(uid)
                .set(mapOf("uid" to uid, "phone" to "+919876500005", "role" to "worker")).await()
        }
        val app = AppDriver.start()
        // Splash sees a worker with no name and routes to registration.
        app.waitUntil(what = "registration") { app.route == "registration" }
    }

    private fun png(app: AppDriver, name: String): Uri {
        val file = File(app.activity.cacheDir, "$name.png")
        // Writes a 64×48 bitmap as a PNG, overwriting any earlier file with the same name.
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    private fun answerPicker(app: AppDriver, result: Intent) {
        val shadow = shadowOf(app.activity)
        // Takes the next started-for-result request, which must be a GET_CONTENT picker.
        val request = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result)
        // idle lets the app handle the result before the caller goes on.
        app.idle()
    }
}
