// Stand-in for com.google.firebase:firebase-firestore (not served here), written for this app:
// SetOptions, FieldValue, @PropertyName, and the mapping of values to stored fields and back.
// Stored values are null, String, Boolean, Long, Double, List and Map<String, *>; objects become maps
// of their properties (keys from the getters, or @PropertyName) and are read back through their
// no-argument constructor, setting the backing fields, so vals and defaults work too.
@file:Suppress("UNCHECKED_CAST")

package com.google.firebase.firestore

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PropertyName(val value: String)

class SetOptions private constructor(internal val isMerge: Boolean) {
    companion object {
        internal val overwrite = SetOptions(false)

        @JvmStatic
        fun merge() = SetOptions(true)
    }
}

abstract class FieldValue internal constructor() {
    /** The value that replaces [old] when this sentinel is written. */
    internal abstract fun applyTo(old: Any?): Any?

    companion object {
        @JvmStatic
        fun arrayUnion(vararg elements: Any): FieldValue = object : FieldValue() {
            override fun applyTo(old: Any?) =
                elements.map(::encode).fold((old as? List<Any?>).orEmpty()) { list, e -> if (e in list) list else list + e }
        }
    }
}

/** What a document has at a field it lacks (a stored null is a value). */
internal object Missing

internal fun Fields.at(fieldPath: String): Any? =
    fieldPath.split('.').fold<String, Any?>(this) { m, key -> if (m is Map<*, *> && m.containsKey(key)) m[key] else Missing }

internal fun rank(v: Any?) = when (v) {
    null -> 0
    is Boolean -> 1
    is Number -> 2
    is String -> 3
    else -> 4
}

internal fun order(a: Any?, b: Any?): Int = when {
    a is Long && b is Long -> a.compareTo(b)
    a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
    a is String && b is String -> a.compareTo(b)
    a is Boolean && b is Boolean -> a.compareTo(b)
    else -> rank(a).compareTo(rank(b))
}

internal fun same(a: Any?, b: Any?) = if (a is Number && b is Number) order(a, b) == 0 else a == b

/** The stored form of a value written by the app; FieldValue sentinels stay until [lay] applies them. */
internal fun encode(v: Any?): Any? = when (v) {
    null, is String, is Boolean, is Long, is Double, is FieldValue -> v
    is Int, is Short, is Byte -> (v as Number).toLong()
    is Float -> v.toDouble()
    is Enum<*> -> v.name
    is Map<*, *> -> v.entries.associate { (k, x) -> k.toString() to encode(x) }
    is Collection<*> -> v.map(::encode)
    is Array<*> -> v.map(::encode)
    else -> Mapper.toMap(v)
}

/** Lays [new] over [old]: with [merge] maps combine key by key; FieldValue sentinels apply to what was there. */
internal fun lay(old: Any?, new: Any?, merge: Boolean): Any? = when (new) {
    is FieldValue -> new.applyTo(old)
    is Map<*, *> -> {
        val base = if (merge) old as? Map<String, Any?> else null
        LinkedHashMap(base.orEmpty()).apply { new.forEach { (k, v) -> this[k as String] = lay(base?.get(k), v, merge) } }
    }
    else -> new
}

/** Sets the field at the path [keys] (nested maps created as needed). */
internal fun setAt(d: Fields, keys: List<String>, v: Any?): Fields = LinkedHashMap(d).apply {
    val key = keys[0]
    this[key] = if (keys.size == 1) lay(d[key], v, false) else setAt(d[key] as? Fields ?: emptyMap(), keys.drop(1), v)
}

private const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

internal fun autoId() = String(CharArray(20) { ID_CHARS[Random.nextInt(ID_CHARS.length)] })

internal object Mapper {
    private class Prop(val key: String, val field: Field, val getter: Method)

    private val props = ConcurrentHashMap<Class<*>, List<Prop>>()

    /** Each backing field with a getter, stored under the getter's @PropertyName or bean name. */
    private fun propsOf(c: Class<*>): List<Prop> = props.getOrPut(c) {
        c.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }.mapNotNull { f ->
            val getter = c.methods.firstOrNull {
                it.parameterCount == 0 &&
                    (it.name == "get" + f.name.replaceFirstChar { ch -> ch.uppercaseChar() } || it.name == f.name && f.name.startsWith("is"))
            } ?: return@mapNotNull null
            val key = getter.getAnnotation(PropertyName::class.java)?.value
                ?: getter.name.removePrefix(if (getter.name.startsWith("get")) "get" else "is").replaceFirstChar { it.lowercaseChar() }
            f.isAccessible = true
            Prop(key, f, getter)
        }
    }

    fun toMap(o: Any): Fields = propsOf(o.javaClass).associate { it.key to encode(it.getter.invoke(o)) }

    fun <T> toObject(data: Map<*, *>, c: Class<T>): T = c.getDeclaredConstructor().newInstance().also { o ->
        for (p in propsOf(c)) data[p.key]?.let { p.field.set(o, decode(it, p.field.type)) }
    }

    private fun decode(v: Any, t: Class<*>): Any = when (t) {
        Long::class.javaPrimitiveType, Long::class.javaObjectType -> (v as Number).toLong()
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> (v as Number).toInt()
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> (v as Number).toDouble()
        Float::class.javaPrimitiveType, Float::class.javaObjectType -> (v as Number).toFloat()
        String::class.java -> v.toString()
        else -> if (v is Map<*, *> && !Map::class.java.isAssignableFrom(t)) toObject(v, t) else v
    }
}
