package com.talteto.findmyworker.ui.notifications

import androidx.lifecycle.ViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.talteto.findmyworker.data.model.AppNotification
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class NotificationsViewModel @Inject constructor(
    private val auth: FirebaseAuth,
    private val db: FirebaseFirestore
) : ViewModel() {

    private val _notifications = MutableStateFlow<List<AppNotification>>(emptyList())
    val notifications: StateFlow<List<AppNotification>> = _notifications

    private var listener: ListenerRegistration? = null

    init {
        val uid = auth.currentUser?.uid
        if (uid != null) {
            // Newest first, kept current by the snapshot listener
            listener = db.collection("notifications").document(uid).collection("items")
                .orderBy("createdAt", Query.Direction.DESCENDING)
                .addSnapshotListener { snapshot, error ->
                    if (error != null || snapshot == null) return@addSnapshotListener
                    _notifications.value = snapshot.documents.mapNotNull { doc ->
                        doc.toObject(AppNotification::class.java)?.copy(id = doc.id)
                    }
                }
        }
    }

    fun markAsRead(notification: AppNotification) {
        val uid = auth.currentUser?.uid ?: return
        db.collection("notifications").document(uid).collection("items")
            .document(notification.id)
            .update("isRead", true)
    }

    override fun onCleared() {
        super.onCleared()
        listener?.remove()
    }
}
