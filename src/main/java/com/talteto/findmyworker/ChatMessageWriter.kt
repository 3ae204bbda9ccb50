package com.talteto.findmyworker

import com.talteto.findmyworker.data.model.UserProfile
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await

// ════════════════════════════════════════════
//  CHAT MESSAGE WRITER
// ════════════════════════════════════════════
private suspend fun writeChatMessage(
    ref: DocumentReference, uid: String, receiverId: String,
    profile: UserProfile, message: String, model: MainViewModel, chatId: String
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
        model.db.collection("chats").document(chatId)
            .set(mapOf(
                "participants"  to listOf(uid, receiverId),
                "lastMessage"   to message,
                "lastMessageAt" to System.currentTimeMillis(),
                "updatedAt"     to System.currentTimeMillis()
            ), SetOptions.merge()).await()
    } catch (e: Exception) { }
}
