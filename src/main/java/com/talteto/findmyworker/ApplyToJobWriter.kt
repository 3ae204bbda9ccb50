package com.talteto.findmyworker

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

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
