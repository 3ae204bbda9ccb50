// Stand-in for com.google.firebase:firebase-firestore (not served here), written for this app:
// the snapshots that get() and snapshot listeners hand out, read back into the app's data classes.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(val reference: DocumentReference, internal val fields: Fields?) {
    val id: String get() = reference.id

    fun exists() = fields != null

    fun get(field: String): Any? = fields?.at(field)?.takeIf { it !== Missing }

    fun getString(field: String): String? = get(field) as? String

    fun getBoolean(field: String): Boolean? = get(field) as? Boolean

    fun <T> toObject(valueType: Class<T>): T? = fields?.let { Mapper.toObject(it, valueType) }

    override fun equals(other: Any?) = other is DocumentSnapshot && other.reference == reference && other.fields == fields

    override fun hashCode() = reference.hashCode()
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean get() = documents.isEmpty()

    fun size() = documents.size

    fun <T> toObjects(clazz: Class<T>): List<T> = documents.map { it.toObject(clazz)!! }

    override fun equals(other: Any?) = other is QuerySnapshot && other.documents == documents

    override fun hashCode() = documents.hashCode()
}
