package com.talteto.findmyworker.data.model

import com.google.firebase.firestore.PropertyName

/**
 * An in-app notification record. The read flag is stored in Firestore under "isRead".
 */
data class AppNotification(
    val id: String = "",
    val recipientUid: String = "",
    val title: String = "",
    val body: String = "",
    val type: String = "",
    val deepLink: String = "",
    @get:PropertyName("isRead")
    @set:PropertyName("isRead")
    var isRead: Boolean = false,
    val createdAt: Long = 0L,
    val payload: Map<String, String> = emptyMap()
)
