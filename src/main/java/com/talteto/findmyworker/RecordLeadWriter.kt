package com.talteto.findmyworker

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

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
