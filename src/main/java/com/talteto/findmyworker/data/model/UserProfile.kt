/*
 * Defines one user's profile record. Every field has a default, so Firestore can build it from a
 * document that lacks some fields.
 */
package com.talteto.findmyworker.data.model

import com.google.firebase.firestore.PropertyName

/**
 * The annotations store isApproved under the field name "approved". createdAt defaults to the time
 * the object is constructed.
 */
data class UserProfile(
    val uid: String = "",
    val phone: String = "",
    val role: String = "",
    val name: String = "",
    val talukas: List<String> = emptyList(),
    val skills: List<String> = emptyList(),
    val ratePerDay: String = "",
    val photoUrl: String = "",
    val skillImages: List<String> = emptyList(),
    @get:PropertyName("approved") @set:PropertyName("approved")
    var isApproved: Boolean = true,
    val fcmToken: String = "",
    val fcmTokenUpdatedAt: Long = 0L,
    val notificationPreferences: NotificationPrefs = NotificationPrefs(),
    val createdAt: Long = System.currentTimeMillis()
)
