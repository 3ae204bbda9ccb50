/*
 * Keeps the marketplace screens' state: the browse feed, the user's own listings, the live
 * profile, loading and error flags, and per-photo upload progress, all backed by Firestore and a
 * storage repository. Creating the view model attaches a profile listener and starts a sweep that
 * deletes expired listings along with their photos. Posting needs the profile: it reserves a
 * document id, uploads photos under that id, writes the listing, and then refreshes the feed.
 * Other calls mark listings sold, update them, delete them with their saved entries, or record
 * interests, enquiries and leads.
 */
package com.talteto.findmyworker

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talteto.findmyworker.data.model.ItemCondition
import com.talteto.findmyworker.data.model.MarketplaceListing
import com.talteto.findmyworker.data.model.UserProfile
import com.talteto.findmyworker.data.repository.StorageRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.SetOptions

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Firestore is read and written directly through db. Photo upload and deletion go through
 * storageRepository, keyed by listing id.
 */
class MarketplaceViewModel @Inject constructor(
    private val auth: FirebaseAuth,
    private val db: FirebaseFirestore,
    private val storageRepository: StorageRepository
) : ViewModel() {

    /**
     * The browse feed. A paged fetch appends to it; a refresh or the fallback fetch replaces it.
     */
    private val _listings = MutableStateFlow<List<MarketplaceListing>>(emptyList())
    val listings: StateFlow<List<MarketplaceListing>> = _listings

    /**
     * Only the signed-in user's unexpired listings, newest first. Each fetchMyListings call
     * replaces the whole list.
     */
    private val _myListings = MutableStateFlow<List<MarketplaceListing>>(emptyList())
    val myListings: StateFlow<List<MarketplaceListing>> = _myListings

    /**
     * Shared by fetchListings, fetchMyListings, postListing and deleteListing. postListing does
     * nothing while it is true.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /**
     * One entry per selected image, in the order of imageUris. Each post resets it to zeros, and
     * nothing clears it afterwards.
     */
    private val _uploadProgress = MutableStateFlow<List<Float>>(emptyList())
    val uploadProgress: StateFlow<List<Float>> = _uploadProgress

    /**
     * Holds the latest error message until clearError sets it back to null.
     */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private val _userProfile = MutableStateFlow<UserProfile?>(null)
    val userProfile: StateFlow<UserProfile?> = _userProfile

    private var profileListener: ListenerRegistration? = null
    /**
     * The last document of the most recent page, counting expired ones dropped on the client. This
     * keeps the next page from returning them again.
     */
    private var lastDocument: DocumentSnapshot? = null
    /**
     * Each page asks for 20 documents. Client-side expiry filtering can leave fewer on screen,
     * e.g. 20 fetched with 3 expired shows 17.
     */
    private val PAGE_SIZE = 20L

    init {
        fetchProfile()
        cleanupExpiredListings()
    }

    /**
     * Queries every listing whose expiresAt is before now and deletes each document and its
     * photos, both keyed by the listing id. With the 15-day expiry set in postListing, an ad is
     * removed by the first sweep after that time. Any failure is swallowed, so the sweep never
     * sets _error.
     */
    private fun cleanupExpiredListings() {
        viewModelScope.launch {
            try {
                val now = System.currentTimeMillis()
                val expiredQuery = db.collection("marketplace_listings")
                    .whereLessThan("expiresAt", now)
                
                val snapshot = expiredQuery.get().await()
                if (!snapshot.isEmpty) {
                    for (doc in snapshot.documents) {
                        // Delete the document
                        db.collection("marketplace_listings").document(doc.id).delete()
                        
                        // Also delete its photos
                        storageRepository.deleteAdPhotos(doc.id)
                    }
                }
            } catch (e: Exception) {
                // Errors are ignored
            }
        }
    }

    /** Runs again whenever the signed-in user changes; the previous user's listener and profile go. */
    fun fetchProfile() {
        profileListener?.remove()
        _userProfile.value = null
        // With no signed-in user no listener is attached, so the profile stays null and
        // postListing stops at its profile check.
        val uid = auth.currentUser?.uid ?: return
        // Errors and missing documents are ignored, so the profile keeps its last value, which is
        // null right after the reset above.
        profileListener = db.collection("users").document(uid)
            .addSnapshotListener { snapshot, _ ->
                if (snapshot != null && snapshot.exists()) {
                    _userProfile.value = snapshot.toObject(UserProfile::class.java)
                }
            }
    }

    /**
     * Removing the registration stops Firestore from delivering profile snapshots once the view
     * model is gone.
     */
    override fun onCleared() {
        super.onCleared()
        profileListener?.remove()
    }

    /**
     * The refresh flag clears the cursor before the coroutine starts, so the query it builds
     * begins at the first page.
     */
    fun fetchListings(category: String? = null, taluka: String? = null, refresh: Boolean = false) {
        if (refresh) lastDocument = null

        viewModelScope.launch {
            _isLoading.value = true
            
            try {
                var query = db.collection("marketplace_listings")
                    .whereEqualTo("active", true)

                // Null and the literal "All" both mean no filter on that field.
                if (category != null && category != "All") {
                    query = query.whereEqualTo("category", category)
                }
                if (taluka != null && taluka != "All") {
                    query = query.whereEqualTo("taluka", taluka)
                }

                // Try a paginated fetch in descending order first.
                // If it fails, fall back to a larger single fetch of the unordered query, sorted on
                // the client.
                try {
                    var paged = query.orderBy("createdAt", Query.Direction.DESCENDING)
                    
                    // The cursor continues after the last page of the same filters; a refresh clears it.
                    lastDocument?.let { paged = paged.startAfter(it) }

                    val snapshot = paged.limit(PAGE_SIZE).get().await()
                    val allFetched = snapshot.toObjects(MarketplaceListing::class.java)
                    
                    // Filter out expired listings on the client side
                    val newListings = allFetched.filter { it.expiresAt > System.currentTimeMillis() }
                    
                    if (refresh) {
                        _listings.value = newListings
                    } else {
                        _listings.value = _listings.value + newListings
                    }
                    
                    // An empty page leaves the cursor where it was, so a later call asks again
                    // from the same point.
                    if (snapshot.documents.isNotEmpty()) {
                        lastDocument = snapshot.documents.last()
                    }
                } catch (e: Exception) {
                    // Fallback: fetch up to 100 listings and sort them locally
                    val snapshot = query.limit(100).get().await()
                    // The fallback replaces the list whatever refresh was and leaves lastDocument
                    // unchanged. Errors thrown here reach the outer catch.
                    val list = snapshot.toObjects(MarketplaceListing::class.java)
                    _listings.value = list.filter { it.expiresAt > System.currentTimeMillis() }.sortedByDescending { it.createdAt }
                }
            } catch (e: Exception) {
                _error.value = "बाजार माहिती लोड करण्यात त्रुटी: ${e.localizedMessage}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Without a signed-in user it returns without changing any state. The query has no ordering,
     * so sorting happens on the client.
     */
    fun fetchMyListings() {
        val uid = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val snapshot = db.collection("marketplace_listings")
                    .whereEqualTo("sellerUid", uid)
                    .get().await()
                
                val list = snapshot.toObjects(MarketplaceListing::class.java)
                // Filter out expired ones from "My Ads" view
                val active = list.filter { it.expiresAt > System.currentTimeMillis() }
                _myListings.value = active.sortedByDescending { it.createdAt }
            } catch (e: Exception) {
                _error.value = "तुमच्या जाहिराती लोड करण्यात त्रुटी: ${e.localizedMessage}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Steps run in this order: loading guard, profile checks, id reservation, photo upload,
     * document write, confirmation notification, feed refresh, and finally onComplete. onComplete
     * runs only if every step before it succeeded.
     */
    fun postListing(
        title: String,
        description: String,
        category: String,
        subcategory: String,
        price: Long,
        priceNegotiable: Boolean,
        condition: ItemCondition,
        taluka: String,
        imageUris: List<Uri>,
        attributes: Map<String, String>,
        context: Context,
        onComplete: () -> Unit
    ) {
        // The call returns silently, with no error set, if any loading operation is in progress.
        if (_isLoading.value) return

        viewModelScope.launch {
            val profile = _userProfile.value
            
            if (profile == null) {
                _error.value = "प्रोफाइल लोड होत आहे. कृपया थांबा. / Profile loading, please wait."
                return@launch
            }

            if (profile.name.isNullOrBlank()) {
                _error.value = "कृपया आधी प्रोफाइल पूर्ण करा. / Please complete your profile first."
                return@launch
            }

            _isLoading.value = true
            try {
                // document().id makes an id on the client without writing anything. Photos, the
                // listing document and later deletes all use that same id.
                val listingId = db.collection("marketplace_listings").document().id
                
                _uploadProgress.value = List(imageUris.size) { 0f }
                val imageUrls = storageRepository.uploadAdPhotos(
                    listingId, 
                    imageUris, 
                    context
                ) { index, progress ->
                    val current = _uploadProgress.value.toMutableList()
                    // Progress for an index outside the list is ignored. Each update publishes a
                    // new copy, so the previous value is never mutated.
                    if (index < current.size) {
                        current[index] = progress
                        _uploadProgress.value = current.toList()
                    }
                }
                
                // If photos were selected but none were uploaded, stop here.
                if (imageUrls.isEmpty() && imageUris.isNotEmpty()) {
                    // At least one uploaded photo lets the post continue. Throwing here sends
                    // control to the catch, which sets _error.
                    throw Exception("फोटो अपलोड करण्यात अडचण आली.")
                }

                // The expiry is 15 × 24 × 60 × 60 × 1000 = 1,296,000,000 ms after posting. The
                // three timestamps each read the clock, so they can differ by a few milliseconds.
                // sellerTaluka is the profile's first taluka, or an empty string if it has none.
                val listing = mutableMapOf(
                    "id" to listingId,
                    "sellerUid" to profile.uid,
                    "sellerName" to profile.name,
                    "sellerPhone" to profile.phone,
                    "sellerTaluka" to (profile.talukas.firstOrNull() ?: ""),
                    "title" to title,
                    "description" to description,
                    "category" to category,
                    "subcategory" to subcategory,
                    "price" to price,
                    "priceNegotiable" to priceNegotiable,
                    "condition" to condition.name,
                    "images" to imageUrls,
                    "taluka" to taluka,
                    "attributes" to attributes,
                    "active" to true,
                    "sold" to false,
                    "featured" to false,
                    "viewCount" to 0L,
                    "createdAt" to System.currentTimeMillis(),
                    "updatedAt" to System.currentTimeMillis(),
                    "expiresAt" to System.currentTimeMillis() + (15L * 24 * 60 * 60 * 1000)
                )

                // The write is awaited, so the refresh that follows can see the new listing.
                db.collection("marketplace_listings").document(listingId)
                    .set(listing).await()
                
                // The notification is written in its own coroutine and is not awaited; if it
                // fails, it is only logged.
                saveAdPostedConfirmation(profile.uid, title, listingId)
                // This refresh has no filters, so the feed resets to the first unfiltered page.
                // onComplete can run before that fetch finishes.
                fetchListings(refresh = true)
                onComplete()
            } catch (e: Exception) {
                _error.value = "जाहिरात पोस्ट करण्यात त्रुटी: ${e.localizedMessage}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * The listing document is deleted first. If that fails, the photos, saved entries and list
     * refreshes are all skipped and a fixed message is shown without the exception text.
     */
    fun deleteListing(id: String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                db.collection("marketplace_listings").document(id).delete().await()
                storageRepository.deleteAdPhotos(id)
                
                val savedSnap = db.collection("marketplace_saved").whereEqualTo("listingId", id).get().await()
                // Every saved entry for the listing is deleted in one batch. With no matches, an
                // empty batch is committed.
                val batch = db.batch()
                for (doc in savedSnap.documents) {
                    batch.delete(doc.reference)
                }
                batch.commit().await()

                fetchMyListings()
                fetchListings(refresh = true)
            } catch (e: Exception) {
                _error.value = "जाहिरात हटवण्यात त्रुटी"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Setting active to false removes the listing from fetchListings, which only returns active
     * listings. fetchMyListings filters only by seller and expiry, so the listing still shows
     * there. _isLoading is not touched.
     */
    fun markAsSold(id: String, onComplete: () -> Unit = {}) {
        viewModelScope.launch {
            try {
                db.collection("marketplace_listings").document(id).update(
                    mapOf(
                        "sold" to true,
                        "active" to false,
                        "soldAt" to System.currentTimeMillis()
                    )
                ).await()
                fetchMyListings()
                onComplete()
            } catch (e: Exception) {
                _error.value = "स्थिती अद्यतनित करण्यात त्रुटी: ${e.localizedMessage}"
            }
        }
    }

    fun updateListing(listing: MarketplaceListing) {
        viewModelScope.launch {
            try {
                // set without merge options replaces the whole document with the object's fields.
                // Only myListings is refreshed afterwards.
                db.collection("marketplace_listings").document(listing.id).set(listing).await()
                fetchMyListings()
            } catch (e: Exception) {
                _error.value = "जाहिरात अद्यतनित करण्यात त्रुटी: ${e.localizedMessage}"
            }
        }
    }

    fun clearError() {
        _error.value = null
    }

    private fun saveAdPostedConfirmation(uid: String, title: String, listingId: String) {
        // The reference is made before launching so its generated id can be stored inside the
        // document. It lives under notifications/{uid}/items.
        val ref = db.collection("notifications").document(uid).collection("items").document()
        viewModelScope.launch {
            try {
                ref.set(mapOf(
                    "id" to ref.id,
                    "recipientUid" to uid,
                    "title" to "जाहिरात यशस्वीरीत्या पोस्ट झाली! 🎉",
                    "body" to "\"$title\" आता खरेदीदारांना दिसेल.",
                    "type" to "N15",
                    "deepLink" to "findmyworker://listing/$listingId",
                    "isRead" to false,
                    "createdAt" to System.currentTimeMillis(),
                    "payload" to mapOf("listingId" to listingId)
                )).await()
            } catch (e: Exception) {
                Log.e("MarketplaceVM", "Failed to save notification: ${e.message}")
            }
        }
    }

    /**
     * The merge with arrayUnion adds each value only if it is absent, e.g. categories ["A"] plus
     * "A" stays ["A"]. The write is not awaited and its result is not checked.
     */
    fun saveInterest(category: String, taluka: String) {
        val uid = auth.currentUser?.uid ?: return
        db.collection("user_interests").document(uid).set(
            mapOf(
                "uid" to uid,
                "categories" to FieldValue.arrayUnion(category),
                "talukas" to FieldValue.arrayUnion(taluka),
                "updatedAt" to System.currentTimeMillis()
            ),
            SetOptions.merge()
        )
    }

    fun sendEnquiry(listingId: String, sellerId: String, message: String) {
        val uid = auth.currentUser?.uid ?: return
        // Sorting makes the id the same whatever order the three ids come in, e.g. uid "b", seller
        // "a", listing "c" gives "a_b_c". Only the message document is written; the chat document
        // itself is not set here.
        val chatId = listOf(uid, sellerId, listingId).sorted().joinToString("_")
        
        val chatRef = db.collection("marketplace_chats").document(chatId)
        val ref = chatRef.collection("messages").document()
        val chatMsg = mapOf(
            "id" to ref.id,
            "listingId" to listingId,
            "senderId" to uid,
            "receiverId" to sellerId,
            "message" to message,
            "timestamp" to System.currentTimeMillis(),
            "isRead" to false
        )
        // The write is started and not awaited, so failures are not reported to _error.
        ref.set(chatMsg)
    }

    /** Fire-and-forget lead tracking; skipped when the buyer is the seller. */
    fun recordMarketplaceLead(listingId: String, sellerId: String, method: String) {
        val uid = auth.currentUser?.uid ?: return
        if (uid == sellerId) return
        
        // The id is generated before the coroutine starts so that it can be stored in the lead
        // document's own id field.
        val ref = db.collection("marketplace_leads").document()
        
        viewModelScope.launch {
            try {
                ref.set(mapOf(
                    "id" to ref.id,
                    "listingId" to listingId,
                    "sellerId" to sellerId,
                    "buyerId" to uid,
                    "method" to method,
                    "createdAt" to System.currentTimeMillis()
                )).await()
            } catch (_: Exception) {
            }
        }
    }
}
