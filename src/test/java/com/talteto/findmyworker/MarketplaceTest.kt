/*
 * Drives the marketplace screens end to end under Robolectric, against Firestore and Storage. Each
 * test signs a user up through AppDriver, seeds listings straight into marketplace_listings, opens
 * the UI, and then checks both what the screen shows and what was written to the database. seed
 * writes a whole listing document and waits for the write, and listing reads one back or gives
 * null. startInMarket waits for the main route before opening the Marketplace tab, so any sign-up
 * or sign-in must come first. post fills the ad form and waits for the app to return to main.
 */
package com.talteto.findmyworker

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.talteto.findmyworker.data.model.MarketplaceListing
import com.talteto.findmyworker.util.MARKETPLACE_CATEGORIES
import com.talteto.findmyworker.util.TALUKAS
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MarketplaceTest {
    /**
     * A getter, so every use asks FirebaseFirestore.getInstance() again instead of holding one
     * instance in the test object.
     */
    private val db get() = FirebaseFirestore.getInstance()
    private val listings get() = db.collection("marketplace_listings")
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000. It is the default lifetime of a
     * seeded listing, and negated it seeds a listing that has already expired.
     */
    private val day = 24L * 60 * 60 * 1000

    /**
     * category and taluka are indexes into MARKETPLACE_CATEGORIES and TALUKAS, so an index past
     * either list throws before anything is written. expiresAt counts from now, not from
     * createdAt, so a listing with an old createdAt stays live unless expiresIn is negative.
     */
    private fun seed(id: String, title: String, seller: String, category: Int = 0, taluka: Int = 0,
                     createdAt: Long = System.currentTimeMillis(), expiresIn: Long = day) = runBlocking {
        // set replaces any document with the same id, and await inside runBlocking finishes the
        // write before the app is started.
        listings.document(id).set(MarketplaceListing(id = id, sellerUid = seller, sellerName = "Seller",
            sellerPhone = "+919844444444", title = title, category = MARKETPLACE_CATEGORIES[category].name,
            taluka = TALUKAS[taluka], price = 100L, createdAt = createdAt,
            expiresAt = System.currentTimeMillis() + expiresIn)).await()
    }

    /**
     * Gives null when the document does not exist, which the delete check relies on.
     */
    private fun listing(id: String) = runBlocking { listings.document(id).get().await().toObject(MarketplaceListing::class.java) }

    /**
     * signIn runs before the wait for main, so a caller that starts signed out can drive the
     * sign-in screen first. The default does nothing and expects signUp to have left a user signed
     * in.
     */
    private fun startInMarket(signIn: (AppDriver) -> Unit = {}): AppDriver = AppDriver.start().also { app ->
        signIn(app)
        app.waitUntil(what = "main") { app.route == "main" }
        app.click("Marketplace")
        // Seeing Post Ad shows the marketplace screen is composed before the caller touches it.
        app.waitFor("Post Ad")
    }

    /**
     * Writes an 8×8 ARGB bitmap as a PNG into the app cache and returns the File. A repeated name
     * overwrites the earlier file.
     */
    private fun png(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun post(app: AppDriver, title: String, price: String) {
        app.type("Title", title)
        app.type("Price", price)
        // The button is matched by its full two-language label.
        app.click("जाहिरात पोस्ट करा / Post Ad")
        // Returning to the main route is what marks the post as finished.
        app.waitUntil(what = "posted") { app.route == "main" }
    }

    @Test
    fun signsInThenPostsListingsWithPhotosAndTheNewestIsFirstInBrowse() {
        // A returning Google user, signed out: the app starts on sign-in and signs in on its screen.
        val uid = AppDriver.signUp(CredentialProviderPlayServicesImpl.LOCAL_ACCOUNT_TOKEN, "+919810000001", "customer", "Asha")
        // The account is made with the same token that the Google provider returns, so pressing
        // the Google button signs back into the uid captured above.
        FirebaseAuth.getInstance().signOut()
        // With the framework credential service reported unavailable, Credential Manager uses the
        // provider class named in the manifest, which answers with LOCAL_ACCOUNT_TOKEN.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        val app = startInMarket { app ->
            app.waitUntil(what = "auth") { app.route == "auth" }
            app.click("Sign in with Google")
        }
        app.navigate("marketplace_post")
        app.waitFor("Add Photos")
        app.click("Add Photos")
        // Add Photos must have started an activity for result. The shadow hands back that pending
        // request so the test can answer it.
        val request = shadowOf(app.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // Both files travel in the result's ClipData, the way a multiple pick returns them. The
        // first comes from newRawUri and the second is added as an item.
        val picked = ClipData.newRawUri("", Uri.fromFile(png("a.png"))).apply { addItem(ClipData.Item(Uri.fromFile(png("b.png")))) }
        shadowOf(app.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = picked })
        // A second photo slot showing means both URIs were accepted.
        app.waitFor("Photo 2")
        // Returns the instance already held in the activity's view model store, so the progress
        // watched is the one the post screen drives.
        val market = ViewModelProvider(app.activity)[MarketplaceViewModel::class.java]
        val seen = mutableListOf<List<Float>>()
        // Main.immediate starts the collector at once on the main thread, so every emission during
        // post() is recorded. Each value is one fraction per photo.
        val watch = CoroutineScope(Dispatchers.Main.immediate).launch { market.uploadProgress.collect { seen += it } }
        post(app, "Old Bicycle", "1500")
        // Cancelled once posting ends, so the collector does not outlive this check.
        watch.cancel()
        // The top bar's progress row had part-way values to show, and each photo's slot reached the end.
        assertTrue(seen.any { p -> p.any { it in 0.01f..0.99f } })
        assertEquals(listOf(1f, 1f), market.uploadProgress.value)

        // single() fails unless exactly one listing has this seller, so the first post created
        // exactly one document.
        val first = runBlocking { listings.whereEqualTo("sellerUid", uid).get().await().toObjects(MarketplaceListing::class.java) }.single()
        assertEquals(2, first.images.size)
        // Each image URL parses to a file path that exists, so the stored links point at local
        // files here.
        assertTrue(first.images.all { File(Uri.parse(it).path!!).exists() })
        // Storage holds one object per photo under marketplace/<listingId>, two in all.
        assertEquals(2, runBlocking { FirebaseStorage.getInstance().reference.child("marketplace/${first.id}").listAll().await() }.items.size)

        app.navigate("marketplace_post")
        app.waitFor("Add Photos")
        post(app, "Steel Almirah", "4000")
        app.waitFor("Steel Almirah")
        app.waitFor("Old Bicycle")
        val texts = app.texts()
        // Compares the position of the first text holding each title. The newer listing must come
        // earlier, so browse shows the newest first.
        assertTrue(texts.indexOfFirst { "Steel Almirah" in it } < texts.indexOfFirst { "Old Bicycle" in it })

        // Polls Firestore until this user has two notification items, one for each of the two
        // posts above.
        app.waitUntil(what = "confirmations") {
            runBlocking { db.collection("notifications").document(uid).collection("items").get().await() }.size() == 2
        }
    }

    @Test
    fun postingWithoutProfileNameShowsTheError() {
        // An empty name gives a profile that the post screen refuses.
        val uid = AppDriver.signUp("token-mp-2", "+919810000002", "customer", "")
        val app = startInMarket()
        val market = ViewModelProvider(app.activity)[MarketplaceViewModel::class.java]
        // Waits until the profile with its empty name has loaded before posting.
        app.waitUntil(what = "profile") { market.userProfile.value != null }
        app.navigate("marketplace_post")
        app.waitFor("Add Photos")
        app.type("Title", "Nameless")
        app.type("Price", "10")
        app.click("जाहिरात पोस्ट करा / Post Ad")
        // The refusal is shown only as a toast. The route stays on the post screen and no listing
        // is written, as the next two checks confirm.
        app.waitUntil(what = "error toast") { ShadowToast.getTextOfLatestToast()?.contains("complete your profile") == true }
        assertEquals("marketplace_post", app.route)
        assertEquals(0, runBlocking { listings.whereEqualTo("title", "Nameless").get().await() }.size())

        // Once cleared, the view model no longer follows the profile.
        app.activity.viewModelStore.clear()
        // The name changes only after the store is cleared, so the empty name checked below shows
        // that the update never reached userProfile.
        runBlocking { db.collection("users").document(uid).update("name", "Named").await() }
        // idle lets any pending listener callbacks run before the check.
        app.idle()
        assertEquals("", market.userProfile.value!!.name)
    }

    @Test
    fun browseFiltersByCategoryAndTalukaAndPagesAppend() {
        val uid = AppDriver.signUp("token-mp-3", "+919810000003", "customer", "Browser")
        // base is one day ago, and the numbered items get createdAt base+1 to base+25, so Item 25
        // is the newest of them and Item 01 the oldest.
        val base = System.currentTimeMillis() - day
        (1..25).forEach { seed("item-$it", "Item %02d".format(it), "seller-3", createdAt = base + it) }
        // The two animal listings share category 7 and differ in taluka. Their createdAt of
        // base+100 and base+101 puts them ahead of every numbered item.
        seed("goat", "Goat Kannad", "seller-3", category = 7, taluka = 1, createdAt = base + 100)
        seed("cow", "Cow Sillod", "seller-3", category = 7, taluka = 2, createdAt = base + 101)
        // expiresIn = -day puts expiresAt a day in the past, so browse must hide this listing
        // under any filter.
        seed("sheep", "Sheep Expired", "seller-3", category = 7, taluka = 1, createdAt = base, expiresIn = -day)
        val app = startInMarket()
        // Traced from the checks, the first page holds 20 cards: Cow, Goat, and then Item 25 down
        // to Item 08 (18 items). Item 07 is the first left over for the next page.
        app.waitFor("Item 08")
        assertFalse(app.has("Item 07"))
        assertFalse(app.has("Sheep Expired"))

        // The second page runs on from Item 08 to Item 01. Item 25 still showing means pages are
        // appended, not replaced.
        app.click("Load more")
        app.waitFor("Item 01")
        assertTrue(app.has("Item 25"))

        // A filtered list pages on from its own last listing, with no card twice.
        app.click(MARKETPLACE_CATEGORIES[0].name)
        // All 25 numbered items are category 0, so a 20-card filtered page runs from Item 25 to
        // Item 06. Item 05 arrives only with Load more.
        app.waitUntil(what = "first filtered page") { !app.has("Item 05") }
        app.click("Load more")
        app.waitFor("Item 05")
        assertEquals(1, app.texts().count { "Item 25" in it })

        // Switching to the Livestock chip swaps out the category 0 items. Cow Sillod showing means
        // the new filter is applied.
        app.click("Livestock")
        app.waitUntil(what = "category filter") { !app.has("Item 25") && app.has("Cow Sillod") }
        // Adding a taluka narrows the same category to the live listing seeded with taluka index
        // 1.
        app.click("(Kannad)")
        app.waitUntil(what = "taluka filter") { !app.has("Cow Sillod") && app.has("Goat Kannad") }
        assertFalse(app.has("Sheep Expired"))
        // The chosen taluka is also written to this uid's user_interests document as a one-entry
        // talukas list. The wait polls until it appears.
        app.waitUntil(what = "interest saved") {
            runBlocking { db.collection("user_interests").document(uid).get().await() }
                .get("talukas") == listOf(TALUKAS[1])
        }
    }

    @Test
    fun buyerOpensListingCallsAndSendsEnquiry() {
        val buyer = AppDriver.signUp("token-mp-4", "+919810000004", "customer", "Buyer")
        // The listing's seller is not the signed-in buyer, so its detail offers Call Seller.
        seed("trolley", "Tractor Trolley", "seller-4")
        val app = startInMarket()
        app.waitFor("Tractor Trolley")
        app.click("Tractor Trolley")
        app.waitFor("Call Seller")
        app.click("Call Seller")
        // Call Seller starts a plain activity. ACTION_DIAL with a tel: URI holding the seeded
        // phone opens the dialler without placing a call.
        val dial = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+919844444444", dial.data.toString())
        // The call is also saved as a lead with method "call" for this buyer. singleOrNull means
        // two lead documents would not satisfy the wait.
        app.waitUntil(what = "lead") {
            runBlocking { db.collection("marketplace_leads").whereEqualTo("buyerId", buyer).get().await() }
                .documents.singleOrNull()?.getString("method") == "call"
        }

        app.type("Enquiry", "Is it available?")
        app.click("Send")
        // The chat id is the buyer uid, seller uid and listing id sorted and joined with
        // underscores. For uid "u1" the order is seller-4, trolley, u1, giving
        // "seller-4_trolley_u1".
        val chatId = listOf(buyer, "seller-4", "trolley").sorted().joinToString("_")
        app.waitUntil(what = "enquiry") {
            runBlocking { db.collection("marketplace_chats").document(chatId).collection("messages").get().await() }
                .documents.singleOrNull()?.getString("message") == "Is it available?"
        }
    }

    @Test
    fun myListingsShowsOwnAndEditsAndDeletesWithPhotos() {
        val uid = AppDriver.signUp("token-mp-5", "+919810000005", "customer", "Owner")
        val now = System.currentTimeMillis()
        // Mine One is newer by 1000 ms, so it lists first and Mine Two second. The indexed Edit
        // and Delete clicks below depend on that order.
        seed("mine-1", "Mine One", uid, createdAt = now)
        seed("mine-2", "Mine Two", uid, createdAt = now - 1000)
        seed("other", "Not Mine", "seller-5")
        // A photo under mine-2's folder lets the delete be checked against Storage as well.
        runBlocking { FirebaseStorage.getInstance().reference.child("marketplace/mine-2/image_0.jpg").putFile(Uri.fromFile(png("m.png"))).await() }
        // Started without startInMarket because My Listings is reached by route, not through the
        // marketplace tab.
        val app = AppDriver.start()
        app.waitUntil(what = "main") { app.route == "main" }
        app.navigate("my_listings")
        app.waitFor("Mine Two")
        assertTrue(app.has("Mine One"))
        assertFalse(app.has("Not Mine"))

        // Index 0 is the first Edit button, Mine One's.
        app.click("Edit", 0)
        app.waitFor("Edit Details")
        app.type("Title", "Mine Edited")
        app.type("Price", "2500")
        app.click("UPDATE")
        app.waitFor("Mine Edited")
        // The price typed as "2500" is stored as the Long 2500.
        assertEquals(2500L, listing("mine-1")!!.price)

        // Index 1 is Mine Two's Delete. The dialog must be confirmed before anything is removed.
        app.click("Delete", 1)
        app.waitFor("Delete Ad?")
        app.click("हटवा / DELETE")
        app.waitUntil(what = "deleted") { !app.has("Mine Two") }
        assertEquals(null, listing("mine-2"))
        // Deleting removed both the document and every Storage object under marketplace/mine-2.
        assertTrue(runBlocking { FirebaseStorage.getInstance().reference.child("marketplace/mine-2").listAll().await() }.items.isEmpty())
    }

    @Test
    fun sellerMarksListingSoldFromDetailAndItLeavesBrowse() {
        val uid = AppDriver.signUp("token-mp-6", "+919810000006", "customer", "Seller Six")
        // The seller is the signed-in uid, so the detail shows the owner's actions.
        seed("sell-me", "Sell Me", uid)
        val app = startInMarket()
        app.waitFor("Sell Me")
        app.click("Sell Me")
        app.waitFor("Mark as Sold")
        // Call Seller is not offered on one's own listing.
        assertFalse(app.has("Call Seller"))
        app.click("Mark as Sold")
        // Marking sold returns to browse, and the listing no longer shows there.
        app.waitUntil(what = "back in browse") { app.route == "main" && app.has("Post Ad") && !app.has("Sell Me") }
        assertTrue(listing("sell-me")!!.isSold)
    }
}
