/*
 * Keeps the app's shared state as StateFlows fed by Firebase Auth and Firestore, and runs the
 * app's one-shot writes. Snapshot listeners on the users and jobs collections write into private
 * MutableStateFlows, and the public read-only views are what screens observe. One-shot writes run
 * in viewModelScope; most use a handler that turns an uncaught failure into an error message and
 * clears the loading flag. Listener registrations are kept in fields, replaced before each new
 * attach, and removed on clear. Construction starts the chain: checkUser attaches the profile
 * listener, and each profile event then saves the messaging token, subscribes to a topic and
 * checks the admin role.
 */
package com.talteto.findmyworker

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talteto.findmyworker.data.model.JobPost
import com.talteto.findmyworker.data.model.UserProfile
import com.talteto.findmyworker.data.repository.AuthEvent
import com.talteto.findmyworker.data.repository.AuthRepository
import com.talteto.findmyworker.data.repository.StorageRepository
import com.talteto.findmyworker.util.ADMIN_PHONE
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.google.firebase.messaging.FirebaseMessaging
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Firebase and the two repositories come in through the constructor, so each instance works
 * against whatever instances the injector supplies.
 */
class MainViewModel @Inject constructor(
    private val auth: FirebaseAuth,
    private val db: FirebaseFirestore,
    private val storageRepository: StorageRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Starts as Loading and moves to NotLoggedIn, Loaded or Error once checkUser or the profile
     * listener settles; postJob accepts only the Loaded case.
     */
    private val _userProfileState = MutableStateFlow<ProfileState>(ProfileState.Loading)
    val userProfileState: StateFlow<ProfileState> = _userProfileState

    /**
     * Mirrors the profile inside Loaded so callers can read it without unwrapping the state;
     * signOut sets it back to null, and sendChatMessage and registerWorker read it.
     */
    private val _userProfile = MutableStateFlow<UserProfile?>(null)
    val userProfile: StateFlow<UserProfile?> = _userProfile

    private val _authState = MutableStateFlow<AuthEvent>(AuthEvent.Idle)
    val authState: StateFlow<AuthEvent> = _authState

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private val _workers = MutableStateFlow<List<UserProfile>>(emptyList())
    val workers: StateFlow<List<UserProfile>> = _workers

    /**
     * One flag is shared by registerWorker, postJob, deleteJob and the four list listeners, so
     * whichever finishes first clears it for all of them; registerWorker and postJob also return
     * early while it is true.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _pendingWorkers = MutableStateFlow<List<UserProfile>>(emptyList())
    val pendingWorkers: StateFlow<List<UserProfile>> = _pendingWorkers

    private val _jobs = MutableStateFlow<List<JobPost>>(emptyList())
    val jobs: StateFlow<List<JobPost>> = _jobs

    private val _myJobs = MutableStateFlow<List<JobPost>>(emptyList())
    val myJobs: StateFlow<List<JobPost>> = _myJobs

    /**
     * Handles failures from launches that pass it; launches without it catch their own exceptions
     * instead.
     */
    private val exceptionHandler: CoroutineExceptionHandler = ViewModelErrorHandler(this)

    /**
     * Each stream holds at most one registration: every fetch removes the old one before assigning
     * a new one, so repeated calls do not stack listeners.
     */
    private var userListener: ListenerRegistration? = null
    private var workersListener: ListenerRegistration? = null
    private var pendingWorkersListener: ListenerRegistration? = null
    private var jobsListener: ListenerRegistration? = null
    private var myJobsListener: ListenerRegistration? = null

    /**
     * Runs once on construction: checkUser sets the first profile state, and the expired-job pass
     * runs on its own, without waiting for the profile.
     */
    init {
        checkUser()
        cleanupExpiredJobs()
    }

    /**
     * Deletes jobs whose expiresAt has passed, reading them and committing the deletes in one
     * batch.
     */
    private fun cleanupExpiredJobs() {
        viewModelScope.launch(exceptionHandler) {
            try {
                // Compared in epoch milliseconds; a job posted at time t with the fifteen-day
                // window is picked up by the first pass after t + 1,296,000,000.
                val now = System.currentTimeMillis()
                val expiredSnapshot = db.collection("jobs")
                    .whereLessThan("expiresAt", now)
                    .get()
                    .await()

                // With no expired jobs nothing is committed, so an idle pass only does the read.
                if (!expiredSnapshot.isEmpty) {
                    val batch = db.batch()
                    for (doc in expiredSnapshot.documents) {
                        batch.delete(doc.reference)
                    }
                    batch.commit().await()
                }
            } catch (_: Exception) { }
        }
    }

    /**
     * Reads the signed-in user held by Auth, without a network call; it runs from init and again
     * after each successful sign-in.
     */
    fun checkUser() {
        val user = auth.currentUser
        if (user != null) {
            fetchProfile(user.uid)
        } else {
            _userProfileState.value = ProfileState.NotLoggedIn
        }
    }

    // Listens to the user document in real time so profile changes show up immediately.
    fun fetchProfile(uid: String) {
        // Remove any previous listener before adding a new one
        userListener?.remove()
        // Loading is published before the new listener attaches, so observers see a reset between
        // one user's profile and the next.
        _userProfileState.value = ProfileState.Loading
        // The token is saved once per listener: saving it changes this document and fires the listener again.
        var tokenSaved = false
        // Fires once with the current document and then again on every change, and each event
        // rewrites both profile flows.
        userListener = db.collection("users").document(uid).addSnapshotListener { snapshot, error ->
            if (error != null) {
                // A listener error is reported twice: as a message in the error flow and as the
                // Error profile state.
                _error.value = "प्रोफाइल लोड करण्यात त्रुटी: ${error.localizedMessage}"
                _userProfileState.value = ProfileState.Error(error.localizedMessage ?: "Unknown Error")
                return@addSnapshotListener
            }
            if (snapshot != null && snapshot.exists()) {
                val profile = snapshot.toObject(UserProfile::class.java)
                if (profile != null) {
                    // A stored document whose uid field is blank gets the document id instead, so
                    // later code can rely on profile.uid naming this user.
                    val corrected = if (profile.uid.isBlank()) profile.copy(uid = snapshot.id) else profile
                    _userProfileState.value = ProfileState.Loaded(corrected)
                    _userProfile.value = corrected
                    if (!tokenSaved) { tokenSaved = true; saveFcmToken(uid) }
                    // Runs on every profile event, so the topic subscription is requested again
                    // after each change to the document.
                    subscribeToTopics()
                    // Runs on every event. When seeding writes the admin role, the listener fires
                    // again, and the next check finds the role already admin and writes nothing,
                    // so the loop ends after one extra round.
                    viewModelScope.launch { seedAdminRoleForCurrentUser(uid) }
                }
            } else {
                // Profile doesn't exist yet — treat as onboarding state
                val newProfile = UserProfile(uid = uid, phone = auth.currentUser?.phoneNumber ?: "")
                // With no stored document, a profile is built locally from the uid and the Auth
                // phone number; nothing in this branch writes it to Firestore.
                _userProfileState.value = ProfileState.Loaded(newProfile)
                _userProfile.value = newProfile
                saveFcmToken(uid)
                subscribeToTopics()
                viewModelScope.launch { seedAdminRoleForCurrentUser(uid) }
            }
        }
    }

    // Remove snapshot listeners when the ViewModel is cleared
    override fun onCleared() {
        // Removes all five listeners, so none of them writes to this instance's flows after it is
        // cleared.
        super.onCleared()
        userListener?.remove()
        jobsListener?.remove()
        myJobsListener?.remove()
        workersListener?.remove()
        pendingWorkersListener?.remove()
    }

    /**
     * Writes the role with a merge, so other stored fields stay; the phone is added only when Auth
     * has a non-blank number for the user.
     */
    fun saveRole(role: String, onComplete: () -> Unit) {
        val uid = auth.currentUser?.uid ?: return
        val roleData = mutableMapOf<String, Any>("uid" to uid, "role" to role)
        val callerPhone = auth.currentUser?.phoneNumber
        if (!callerPhone.isNullOrBlank()) roleData["phone"] = callerPhone
        viewModelScope.launch(exceptionHandler) {
            db.collection("users").document(uid).set(roleData, SetOptions.merge()).await()
            // The listener is attached again only after the write is confirmed; if the write
            // throws, the handler reports it and onComplete never runs.
            fetchProfile(uid)
            onComplete()
        }
    }

    // Merges only the phone field into the user document
    fun savePhone(phone: String, onComplete: () -> Unit) {
        // With no signed-in user the call does nothing, and onComplete is not called.
        val uid = auth.currentUser?.uid ?: return
        viewModelScope.launch(exceptionHandler) {
            db.collection("users").document(uid).set(mapOf("phone" to phone), SetOptions.merge()).await()
            fetchProfile(uid)
            onComplete()
        }
    }

    /**
     * Holds the progress text shown during registerWorker; it is set back to "" when the
     * registration ends.
     */
    private val _uploadProgress = MutableStateFlow("")
    val uploadProgress: StateFlow<String> = _uploadProgress

    /**
     * Work runs in order: profile photo upload, skill photo uploads, profile write, removal of old
     * skill photos, then a fresh profile listener. A failure at any step skips the steps after it,
     * and the finally block still resets progress and loading.
     */
    fun registerWorker(
        name: String,
        talukas: List<String>,
        skills: List<String>,
        rate: String,
        profileImageUri: Uri?,
        skillImagesUris: List<Uri>,
        context: Context,
        onComplete: () -> Unit
    ) {
        if (_isLoading.value) return // prevent double submission
        val uid = auth.currentUser?.uid ?: return
        // Set before the coroutine starts, so a second tap that arrives before the launch runs is
        // already turned away by the guard above.
        _isLoading.value = true
        viewModelScope.launch(exceptionHandler) {
            try {
                _uploadProgress.value = "प्रोफाइल जतन करत आहे... / Saving profile..."
                var profilePhotoUrl = ""
                if (profileImageUri != null) {
                    _uploadProgress.value = "प्रोफाइल फोटो अपलोड होत आहे... / Uploading profile photo..."
                    profilePhotoUrl = storageRepository.uploadProfilePhoto(profileImageUri, context)
                }

                val skillPhotoUrls = if (skillImagesUris.isNotEmpty()) {
                    // The callback index counts from zero, so with three images the first finished
                    // upload shows 1/3.
                    storageRepository.uploadSkillPhotos(skillImagesUris, context) { index, _ ->
                        _uploadProgress.value = "कामाचा फोटो अपलोड होत आहे ${index + 1}/${skillImagesUris.size}..."
                    }
                } else {
                    emptyList()
                }

                // Fields the form does not set (preferences, token, createdAt) are kept from the loaded profile.
                val profile = (_userProfile.value ?: UserProfile()).copy(
                    uid = uid,
                    phone = auth.currentUser?.phoneNumber ?: "",
                    role = "worker",
                    name = name,
                    talukas = talukas,
                    skills = skills,
                    ratePerDay = rate,
                    photoUrl = profilePhotoUrl,
                    skillImages = skillPhotoUrls,
                    isApproved = true
                )
                // The merge writes every field of the built profile and keeps any stored fields
                // the data class does not hold.
                db.collection("users").document(uid).set(profile, SetOptions.merge()).await()
                // Old photos beyond the new ones go only once the profile points at the new ones.
                storageRepository.deleteSkillPhotos(keep = skillPhotoUrls.size)
                _uploadProgress.value = ""
                // The listener is attached again after the write, so the Loaded state shows the
                // new worker profile.
                fetchProfile(uid)
                onComplete()
            } finally {
                // A failed upload also clears its message, so the form comes back for another try.
                _uploadProgress.value = ""
                _isLoading.value = false
            }
        }
    }

    /**
     * The query filters only on role; the taluka filter runs on each snapshot on the device. With
     * "All" every worker is kept; any other value keeps workers whose talukas list contains that
     * exact string.
     */
    fun fetchWorkers(selectedTaluka: String = "All") {
        workersListener?.remove()
        // Cleared again by the first listener event, whether that event carries data or an error.
        _isLoading.value = true

        val query: Query = db.collection("users").whereEqualTo("role", "worker")
        workersListener = query.addSnapshotListener { snapshot, error ->
            _isLoading.value = false // always clear loading state, even on error
            if (error != null) {
                _error.value = "कामगार लोड करण्यात त्रुटी: ${error.localizedMessage}"
                return@addSnapshotListener
            }
            if (snapshot != null) {
                // Every document in the snapshot is converted, and then the taluka filter runs on
                // the list.
                val allWorkers = snapshot.toObjects(UserProfile::class.java)

                val filtered = allWorkers.filter { worker ->
                    selectedTaluka == "All" || worker.talukas.contains(selectedTaluka)
                }
                _workers.value = filtered
            }
        }
    }

    /**
     * Attaches a listener with two equality filters, role worker and approved false, and replaces
     * the pending list on each event.
     */
    fun fetchPendingWorkers() {
        pendingWorkersListener?.remove()
        _isLoading.value = true
        pendingWorkersListener = db.collection("users")
            .whereEqualTo("role", "worker")
            .whereEqualTo("approved", false)
            .addSnapshotListener { snapshot, error ->
                _isLoading.value = false
                if (error != null) {
                    _error.value = "प्रलंबित कामगार लोड करण्यात त्रुटी: ${error.localizedMessage}"
                    return@addSnapshotListener
                }
                if (snapshot != null) {
                    _pendingWorkers.value = snapshot.toObjects(UserProfile::class.java)
                }
            }
    }

    /**
     * Three guards run before anything is launched: a job already in progress, no signed-in user,
     * and a profile that is not Loaded. The last two set an error message and return without
     * posting.
     */
    fun postJob(title: String, description: String, address: String, onComplete: () -> Unit) {
        if (_isLoading.value) return // prevent double submission
        val uid = auth.currentUser?.uid ?: run {
            _error.value = "User not logged in"
            return
        }

        // Reads the profile from the state flow, so a profile still Loading or in Error blocks
        // posting even when a user is signed in.
        val currentUser = (_userProfileState.value as? ProfileState.Loaded)?.profile ?: run {
            _error.value = "User profile not loaded"
            return
        }

        // document() with no path makes a new id on the device, so the id stored inside the job
        // matches the path the job is written to.
        val jobId = db.collection("jobs").document().id
        val now = System.currentTimeMillis()
        // 15 × 24 × 60 × 60 = 1,296,000 as Int, times 1000L gives 1,296,000,000 ms as a Long, so
        // the product does not overflow Int.
        val fifteenDays = 15 * 24 * 60 * 60 * 1000L // jobs expire after 15 days

        // A blank profile name is stored as "Customer", and a blank profile phone falls back to
        // the Auth number, or "" when there is none.
        val job = mapOf(
            "id" to jobId,
            "posterUid" to uid,
            "posterName" to currentUser.name.ifBlank { "Customer" },
            "posterPhone" to currentUser.phone.ifBlank { auth.currentUser?.phoneNumber ?: "" },
            "title" to title,
            "description" to description,
            "address" to address,
            "status" to "Open",
            "createdAt" to now,
            "expiresAt" to now + fifteenDays
        )

        // Set only after every guard has passed, so a rejected call never leaves loading stuck at
        // true.
        _isLoading.value = true
        viewModelScope.launch(exceptionHandler) {
            try {
                db.collection("jobs").document(jobId).set(job).await()
                // The my-jobs listener is attached again so the new job appears in myJobs;
                // onComplete runs after the write is confirmed.
                fetchMyJobs()
                onComplete()
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Firestore filters on status Open; each snapshot is then filtered to jobs whose expiresAt is
     * later than now and sorted newest first.
     */
    fun fetchJobs() {
        jobsListener?.remove()
        _isLoading.value = true
        jobsListener = db.collection("jobs")
            .whereEqualTo("status", "Open")
            .addSnapshotListener { snapshot, error ->
                _isLoading.value = false
                if (error != null) {
                    _error.value = "कामे लोड करण्यात त्रुटी: ${error.localizedMessage}"
                    return@addSnapshotListener
                }
                if (snapshot != null) {
                    // The cutoff is taken when each event arrives, so a job that expires while the
                    // listener is open stays in the list until the next event. A job whose
                    // expiresAt equals the cutoff is dropped, because the comparison is strict.
                    val expiredThreshold = System.currentTimeMillis()
                    _jobs.value = snapshot.toObjects(JobPost::class.java)
                        .filter { job -> job.expiresAt > expiredThreshold }
                        .sortedWith(JobsByCreatedAtDescending())
                }
            }
    }

    /**
     * With no signed-in user it returns before removing the old listener. It has no status filter,
     * so the poster's jobs of every status are listed, except those past expiry.
     */
    fun fetchMyJobs() {
        val uid = auth.currentUser?.uid ?: return
        myJobsListener?.remove()
        _isLoading.value = true
        myJobsListener = db.collection("jobs")
            .whereEqualTo("posterUid", uid)
            .addSnapshotListener { snapshot, error ->
                _isLoading.value = false
                if (error != null) {
                    _error.value = "माझी कामे लोड करण्यात त्रुटी: ${error.localizedMessage}"
                    return@addSnapshotListener
                }
                if (snapshot != null) {
                    val expiredThreshold = System.currentTimeMillis()
                    _myJobs.value = snapshot.toObjects(JobPost::class.java)
                        .filter { job -> job.expiresAt > expiredThreshold }
                        .sortedWith(MyJobsByCreatedAtDescending())
                }
            }
    }

    /**
     * Merges the whole JobPost into the document named by job.id, so fields not held by JobPost
     * stay as stored.
     */
    fun updateJob(job: JobPost, onComplete: () -> Unit = {}) {
        viewModelScope.launch(exceptionHandler) {
            db.collection("jobs").document(job.id).set(job, SetOptions.merge()).await()
            onComplete()
        }
    }

    /**
     * update writes only the status field; on a missing document Firestore fails the call, and the
     * handler reports it.
     */
    fun updateJobStatus(jobId: String, status: String) {
        viewModelScope.launch(exceptionHandler) {
            db.collection("jobs").document(jobId).update("status", status).await()
        }
    }

    /**
     * After the delete both job listeners are attached again; a failed delete skips them and goes
     * to the handler.
     */
    fun deleteJob(jobId: String) {
        _isLoading.value = true
        viewModelScope.launch(exceptionHandler) {
            try {
                db.collection("jobs").document(jobId).delete().await()
                fetchMyJobs()
                fetchJobs()
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Every event from the verification flow is handed to AuthEventCollector in order, until the
     * flow completes.
     */
    fun sendOtp(phoneNumber: String, activity: Activity) {
        viewModelScope.launch(exceptionHandler) {
            authRepository.verifyPhoneNumber(phoneNumber, activity).collect(AuthEventCollector(this@MainViewModel))
        }
    }

    /**
     * Publishes Loading first, then Success or Error from the Result. On success checkUser
     * attaches the profile listener before onComplete runs.
     */
    fun signInWithCredential(credential: AuthCredential, onComplete: () -> Unit) {
        viewModelScope.launch(exceptionHandler) {
            _authState.value = AuthEvent.Loading
            authRepository.signInWithCredential(credential).onSuccess {
                _authState.value = AuthEvent.Success("लॉगिन यशस्वी! / Logged in successfully!")
                checkUser()
                onComplete()
            }.onFailure {
                _authState.value = AuthEvent.Error(it.localizedMessage ?: "Verification failed")
            }
        }
    }

    /**
     * Follows the same path as signInWithCredential, with its own messages for Google sign-in.
     */
    fun signInWithGoogle(idToken: String, onComplete: () -> Unit) {
        viewModelScope.launch(exceptionHandler) {
            _authState.value = AuthEvent.Loading
            authRepository.signInWithGoogle(idToken).onSuccess {
                _authState.value = AuthEvent.Success("Google लॉगिन यशस्वी! / Google login successful!")
                checkUser()
                onComplete()
            }.onFailure {
                _authState.value = AuthEvent.Error(it.localizedMessage ?: "Google login failed")
            }
        }
    }

    /**
     * Sets the auth state back to Idle, so a finished Success or Error is not shown again.
     */
    fun resetAuthState() {
        _authState.value = AuthEvent.Idle
    }

    fun clearError() {
        _error.value = null
    }

    /**
     * The dotted field path updates one entry of the notificationPreferences map and leaves the
     * other entries as they are. Failures are caught here and shown as an error message, not
     * passed to the handler.
     */
    fun updateNotificationPref(key: String, value: Boolean) {
        val uid = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            try {
                db.collection("users").document(uid)
                    .update("notificationPreferences.$key", value)
                    .await()
            } catch (e: Exception) {
                _error.value = "सेटिंग जतन करता आली नाही: ${e.message}"
            }
        }
    }

    /**
     * onResult gets null both for a missing document and for a failed read, so the caller cannot
     * tell the two apart.
     */
    fun fetchWorkerById(uid: String, onResult: (UserProfile?) -> Unit) {
        viewModelScope.launch(exceptionHandler) {
            try {
                val doc = db.collection("users").document(uid).get().await()
                onResult(doc.toObject(UserProfile::class.java))
            } catch (_: Exception) {
                onResult(null)
            }
        }
    }

    /**
     * Runs synchronously: Auth is signed out first, then the state is reset and onComplete is
     * called, all before this returns.
     */
    fun signOut(onComplete: () -> Unit) {
        auth.signOut()
        // The signed-out user's listeners go, so none of them sets the profile again.
        userListener?.remove()
        myJobsListener?.remove()
        // Set directly, because checkUser is not called here.
        _userProfileState.value = ProfileState.NotLoggedIn
        _userProfile.value = null
        onComplete()
    }

    /**
     * The user document is deleted before the Auth user. If the Auth deletion throws, the document
     * is already gone and the catch only shows the message; onComplete runs only when both deletes
     * succeed.
     */
    fun deleteAccount(onComplete: () -> Unit) {
        val uid = auth.currentUser?.uid ?: return
        viewModelScope.launch(exceptionHandler) {
            try {
                db.collection("users").document(uid).delete().await()
                auth.currentUser?.delete()?.await()
                userListener?.remove()
                myJobsListener?.remove()
                _userProfileState.value = ProfileState.NotLoggedIn
                onComplete()
            } catch (e: Exception) {
                _error.value = "खाते हटवता आले नाही: ${e.localizedMessage}"
            }
        }
    }

    /**
     * Sets the approved field to true, so the worker no longer matches the pending query on its
     * next event.
     */
    fun approveWorker(workerUid: String) {
        viewModelScope.launch(exceptionHandler) {
            db.collection("users").document(workerUid).update("approved", true).await()
        }
    }

    /**
     * Deletes the worker's whole user document, not only the worker fields.
     */
    fun rejectWorker(workerUid: String) {
        viewModelScope.launch(exceptionHandler) {
            db.collection("users").document(workerUid).delete().await()
        }
    }

    /**
     * Does nothing when there is no signed-in user or no loaded profile; the profile supplies the
     * senderRole stored with the message.
     */
    fun sendChatMessage(receiverId: String, message: String) {
        val uid = auth.currentUser?.uid ?: return
        val profile = _userProfile.value ?: return
        // Chat id is the two user ids in sorted order, so both sides share one chat
        val chatId = if (uid < receiverId) "${uid}_$receiverId" else "${receiverId}_$uid"
        // The message id is made on the device before the launch, so the stored id field matches
        // the document path.
        val ref = db.collection("chats").document(chatId).collection("messages").document()
        viewModelScope.launch {
            writeChatMessage(ref, uid, receiverId, profile, message, chatId)
        }
    }

    /**
     * Writes a document with the title, body, sender and time; onComplete runs only after the
     * write is confirmed, and a failure becomes an error message.
     */
    fun sendBroadcast(title: String, body: String, onComplete: () -> Unit) {
        val uid = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            try {
                val ref = db.collection("notification_topics").document()
                ref.set(mapOf(
                    "title" to title,
                    "body" to body,
                    "sentBy" to uid,
                    "sentAt" to System.currentTimeMillis()
                )).await()
                onComplete()
            } catch (e: Exception) {
                _error.value = "सूचना पाठवता आली नाही: ${e.localizedMessage}"
            }
        }
    }

    /**
     * Each contact gets a new document under leads/{workerId}/contacts, so repeated contacts are
     * all kept rather than overwritten.
     */
    fun recordLead(workerId: String, method: String) {
        val customerId = auth.currentUser?.uid ?: return
        val ref = db.collection("leads").document(workerId)
            .collection("contacts").document()
        viewModelScope.launch {
            writeRecordLead(ref, workerId, customerId, method)
        }
    }

    /**
     * Each call adds a new application document, so applying twice to one job stores two records.
     */
    fun applyToJob(jobId: String, jobTitle: String, customerId: String) {
        val workerId = auth.currentUser?.uid ?: return
        val ref = db.collection("job_applications").document()
        viewModelScope.launch {
            writeApplyToJob(ref, jobId, jobTitle, workerId, customerId)
        }
    }

    // Persist the current FCM token for this user
    private fun saveFcmToken(uid: String) {
        // Both fields go in one update call, so the token and its timestamp are written together;
        // any failure, including a token fetch error, is dropped.
        viewModelScope.launch {
            try {
                val token = FirebaseMessaging.getInstance().token.await()
                db.collection("users").document(uid)
                    .update(
                        "fcmToken", token,
                        "fcmTokenUpdatedAt", System.currentTimeMillis()
                    )
                    .await()
            } catch (_: Exception) { }
        }
    }

    /**
     * The subscription task is started but not awaited, and its result is not checked.
     */
    private fun subscribeToTopics() {
        val messaging = FirebaseMessaging.getInstance()
        messaging.subscribeToTopic("all_users")
    }

    // Grants the admin role to the configured admin phone number
    private suspend fun ensureAdminRoleSeeded(uid: String, phone: String?) {
        // Only the phone equal to ADMIN_PHONE goes on. A missing document is created with uid,
        // phone and role admin; a document with another role gets only its role updated; an admin
        // document is left alone. Any failure is dropped.
        if (phone != ADMIN_PHONE) return
        try {
            val snapshot = db.collection("users").document(uid).get().await()
            if (!snapshot.exists()) {
                db.collection("users").document(uid).set(mapOf("uid" to uid, "phone" to phone, "role" to "admin")).await()
            } else if (snapshot.getString("role") != "admin") {
                db.collection("users").document(uid).update("role", "admin").await()
            }
        } catch (_: Exception) { }
    }

    // ════════════════════════════════════════════
    //  AUTH EVENT COLLECTOR
    // ════════════════════════════════════════════
    private class AuthEventCollector(
        private val model: MainViewModel
    ) : FlowCollector<AuthEvent> {
        /**
         * Called once for each event the verification flow emits, in order, while sendOtp is
         * collecting.
         */
        override suspend fun emit(value: AuthEvent) {
            // Each event is published before acting, so observers see VerificationCompleted before
            // sign-in starts.
            model._authState.value = value
            if (value is AuthEvent.VerificationCompleted) {
                // The result callback is empty.
                model.signInWithCredential(value.credential) { }
            }
        }
    }

    // ════════════════════════════════════════════
    //  VIEWMODEL ERROR HANDLER
    // ════════════════════════════════════════════
    private class ViewModelErrorHandler(
        private val model: MainViewModel
    ) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        /**
         * Uncaught coroutine failures become a visible error, and loading is reset so it does not stay
         * true.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Falls back to "Unknown error" when the exception has no message.
            model._error.value = "त्रुटी: ${exception.localizedMessage ?: "Unknown error"}"
            model._isLoading.value = false
        }
    }

    // ════════════════════════════════════════════
    //  CHAT MESSAGE WRITER
    // ════════════════════════════════════════════
    private suspend fun writeChatMessage(
        ref: DocumentReference, uid: String, receiverId: String,
        profile: UserProfile, message: String, chatId: String
    ) {
        // On message write failure, return before the summary update, so lastMessage never names an
        // unsaved message.
        try {
            ref.set(mapOf(
                "id"         to ref.id,
                "senderId"   to uid,
                "receiverId" to receiverId,
                "senderRole" to profile.role,
                "message"    to message,
                "timestamp"  to System.currentTimeMillis(),
                "isRead"     to false
            )).await()
        } catch (e: Exception) { return }

        try {
            // merge keeps other chat fields; participants is rewritten sender-first each time, and
            // summary failures are ignored.
            db.collection("chats").document(chatId)
                .set(mapOf(
                    "participants"  to listOf(uid, receiverId),
                    "lastMessage"   to message,
                    "lastMessageAt" to System.currentTimeMillis(),
                    "updatedAt"     to System.currentTimeMillis()
                ), SetOptions.merge()).await()
        } catch (e: Exception) { }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  RECORD LEAD WRITER  —  "Contacted via" Firestore नोंदणी
    //
    //  लीड लॉग करण्यातील अपयश दुर्लक्षित केले जाते (best-effort).
    // ══════════════════════════════════════════════════════════════════════
    private suspend fun writeRecordLead(
        ref:      DocumentReference,
        workerId: String,
        uid:      String,
        method:   String
    ) {
        // Errors are caught here, so a failed lead write never propagates to the caller.
        try {
            // uid is stored as customerId: the caller is recorded as the customer contacting workerId.
            ref.set(mapOf(
                "id"         to ref.id,
                "workerId"   to workerId,
                "customerId" to uid,
                "method"     to method,
                "createdAt"  to System.currentTimeMillis()
            )).await()
        } catch (e: Exception) {
            // लॉग अयशस्वी झाला तरी दुर्लक्ष
        }
    }

    /** प्रत्येक apply ची नोंद Firestore मध्ये. */
    private suspend fun writeApplyToJob(
        ref: DocumentReference, jobId: String, jobTitle: String,
        uid: String, customerId: String
    ) {
        // Every exception is swallowed, so callers cannot tell whether the apply record was saved.
        try {
            // The generated document id is also stored as a field.
            ref.set(mapOf(
                "id"         to ref.id,
                "jobId"      to jobId,
                "jobTitle"   to jobTitle,
                "workerId"   to uid,
                "customerId" to customerId,
                "createdAt"  to System.currentTimeMillis()
            )).await()
        } catch (e: Exception) { /* नोंद अयशस्वी झाली तरी दुर्लक्ष (best-effort) */ }
    }

    /** नवीन jobs प्रथम. */
    private class JobsByCreatedAtDescending : Comparator<JobPost> {
        /**
         * Arguments are swapped, so a larger createdAt sorts first; equal timestamps compare 0.
         */
        override fun compare(a: JobPost, b: JobPost) = b.createdAt.compareTo(a.createdAt)
    }

    /** माझे jobs — नवीन posts प्रथम. */
    private class MyJobsByCreatedAtDescending : Comparator<JobPost> {
        /**
         * Arguments are swapped, so a larger createdAt sorts first; equal timestamps compare 0.
         */
        override fun compare(a: JobPost, b: JobPost) = b.createdAt.compareTo(a.createdAt)
    }

    /**
     * सध्याच्या Firebase Auth user च्या फोन क्रमांकावरून admin role ची खात्री करा.
     * फोन क्रमांक नसल्यास रिकामा string वापरला जातो.
     */
    private suspend fun seedAdminRoleForCurrentUser(uid: String) {
        // Seeding still runs when there is no user or no phone.
        ensureAdminRoleSeeded(uid, auth.currentUser?.phoneNumber ?: "")
    }

    // ══════════════════════════════════════════════════════════════════════
    //  ADMIN SEEDING
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Profile मधील फोन क्रमांक वापरून admin role ची खात्री करा.
     */
    private suspend fun seedAdminRoleForProfile(uid: String, profile: UserProfile) {
        // Uses the phone stored in the profile, not the Auth user's number.
        ensureAdminRoleSeeded(uid, profile.phone)
    }
}
