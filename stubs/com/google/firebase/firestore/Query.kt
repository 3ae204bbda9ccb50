// Stand-in for com.google.firebase:firebase-firestore (not served here), written for this app:
// queries, collection and document references over the in-memory store of FirebaseFirestore.
// Queries filter (whereEqualTo, whereLessThan), order (documents lacking an orderBy field are left
// out, as Firestore does), continue after a document (startAfter) and limit.
@file:Suppress("UNCHECKED_CAST")

package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<(Fields) -> Boolean> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val max: Int = Int.MAX_VALUE,
    private val after: DocumentSnapshot? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    private fun next(
        filter: ((Fields) -> Boolean)? = null,
        order: Pair<String, Direction>? = null,
        max: Int = this.max,
        after: DocumentSnapshot? = this.after
    ) = Query(firestore, collectionPath, filters + listOfNotNull(filter), orders + listOfNotNull(order), max, after)

    fun whereEqualTo(field: String, value: Any?): Query {
        val v = encode(value)
        return next(filter = { d -> d.at(field).let { it !== Missing && same(it, v) } })
    }

    fun whereLessThan(field: String, value: Any): Query {
        val v = encode(value)
        return next(filter = { d -> d.at(field).let { it !== Missing && rank(it) == rank(v) && order(it, v) < 0 } })
    }

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query = next(order = field to direction)

    /**
     * A limit of zero gives an empty result in this stub, and a negative one fails only when the
     * query runs; the Firestore SDK throws IllegalArgumentException from limit itself for any
     * limit that is not positive.
     */
    fun limit(limit: Long): Query = next(max = limit.toInt())

    fun startAfter(snapshot: DocumentSnapshot): Query = next(after = snapshot)

    /**
     * The task is already complete with the in-memory result when returned, unlike Firestore,
     * whose get completes later from the server or the cache.
     */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(result())

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration = firestore.watch({ result() }, listener)

    private fun result(): QuerySnapshot {
        // by the orderBy fields, then by document id in the direction of the last orderBy
        val byOrder = Comparator<Pair<String, Fields>> { (idA, a), (idB, b) ->
            for ((field, dir) in orders) {
                val c = order(a.at(field), b.at(field))
                if (c != 0) return@Comparator if (dir == Direction.DESCENDING) -c else c
            }
            if (orders.lastOrNull()?.second == Direction.DESCENDING) idB.compareTo(idA) else idA.compareTo(idB)
        }
        var rows = firestore.list(collectionPath)
            .filter { (_, d) -> filters.all { it(d) } && orders.all { (field, _) -> d.at(field) !== Missing } }
            .sortedWith(byOrder)
        after?.let { cursor ->
            val key = cursor.id to (cursor.fields ?: emptyMap())
            rows = rows.filter { byOrder.compare(it, key) > 0 }
        }
        return QuerySnapshot(rows.take(max).map { (id, d) -> DocumentSnapshot(DocumentReference(firestore, "$collectionPath/$id"), d) })
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, val path: String) : Query(firestore, path) {
    val id: String get() = path.substringAfterLast('/')

    fun document(): DocumentReference = document(autoId())

    fun document(documentPath: String) = DocumentReference(firestore, "$path/$documentPath")
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference(firestore, "$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(snapshot())

    fun set(data: Any): Task<Void> = set(data, SetOptions.overwrite)

    fun set(data: Any, options: SetOptions): Task<Void> {
        val fields = encode(data)
        return firestore.write(path) { old -> lay(old.takeIf { options.isMerge }, fields, options.isMerge) as Fields }
    }

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> =
        update(mapOf(field to value) + moreFieldsAndValues.toList().chunked(2).associate { it[0] as String to it[1] })

    /** Keys are field paths: "a.b" sets b inside the map a. Fails when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void> = firestore.write(path) { old ->
        if (old == null) throw FirebaseFirestoreException("NOT_FOUND: No document to update: $path", FirebaseFirestoreException.Code.NOT_FOUND)
        data.entries.fold(old) { d, (key, value) -> setAt(d, key.split('.'), encode(value)) }
    }

    fun delete(): Task<Void> = firestore.write(path) { null }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration = firestore.watch({ snapshot() }, listener)

    private fun snapshot() = DocumentSnapshot(this, firestore.read(path))

    override fun equals(other: Any?) = other is DocumentReference && other.path == path

    override fun hashCode() = path.hashCode()
}
