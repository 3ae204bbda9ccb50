// Stand-in for com.google.firebase:firebase-firestore (not served here), written for this app.
// One in-memory document store per process: documents are maps of field -> value kept under their
// full path ("users/abc", "chats/x/messages/y"). Writes complete their Task at once; snapshot
// listeners get the current result on the main thread when added and again after every write
// that changes what they see.
@file:Suppress("UNCHECKED_CAST")

package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.concurrent.CopyOnWriteArrayList

internal typealias Fields = Map<String, Any?>

class FirebaseFirestore private constructor() {
    // document path -> fields; replaced as a whole on each write, so snapshots keep what they saw
    private var docs: Map<String, Fields> = emptyMap()
    private val watches = CopyOnWriteArrayList<Watch<*>>()
    private val main get() = Handler(Looper.getMainLooper())

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    fun batch() = WriteBatch(this)

    internal fun read(path: String): Fields? = synchronized(this) { docs[path] }

    /** The documents directly in a collection, by id. */
    internal fun list(collectionPath: String): List<Pair<String, Fields>> = synchronized(this) {
        docs.filterKeys { it.substringBeforeLast('/') == collectionPath }
            .map { (path, fields) -> path.substringAfterLast('/') to fields }
    }

    internal fun write(path: String, change: (Fields?) -> Fields?) = write(listOf(path to change))

    /** Applies all changes (new fields, or null to delete) or none of them, then tells the listeners. */
    internal fun write(changes: List<Pair<String, (Fields?) -> Fields?>>): Task<Void> {
        try {
            synchronized(this) {
                val next = HashMap(docs)
                for ((path, change) in changes) {
                    val fields = change(next[path])
                    if (fields == null) next.remove(path) else next[path] = fields
                }
                docs = next
            }
        } catch (e: FirebaseFirestoreException) {
            return Tasks.forException(e)
        }
        watches.forEach { it.check() }
        return Tasks.forResult(null)
    }

    internal fun <T> watch(take: () -> T, listener: EventListener<T>): ListenerRegistration =
        Watch(take, listener).also { watches += it; it.check() }

    private inner class Watch<T>(private val take: () -> T, private val listener: EventListener<T>) : ListenerRegistration {
        private var last: Any? = Missing
        @Volatile private var removed = false

        fun check() = synchronized(this@FirebaseFirestore) {
            val now = take()
            if (now != last) {
                last = now
                main.post { if (!removed) listener.onEvent(now, null) }
            }
        }

        override fun remove() {
            removed = true
            watches.remove(this)
        }
    }

    companion object {
        private val single by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = single
    }
}

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {
    private val changes = mutableListOf<Pair<String, (Fields?) -> Fields?>>()

    fun delete(documentRef: DocumentReference): WriteBatch = apply { changes += documentRef.path to { _: Fields? -> null } }

    fun commit(): Task<Void> = firestore.write(changes.toList())
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String, val code: Code) : FirebaseException(message) {
    enum class Code { NOT_FOUND }
}
