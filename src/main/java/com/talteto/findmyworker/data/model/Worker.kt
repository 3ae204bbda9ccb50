/*
 * A flat worker record. Unlike UserProfile, approved defaults to false and taluka holds a single
 * string.
 */
package com.talteto.findmyworker.data.model

data class Worker(
    val uid: String = "",
    val name: String = "",
    val taluka: String = "",
    val skills: List<String> = emptyList(),
    val rate: String = "",
    val imageUrl: String = "",
    val phone: String = "",
    val approved: Boolean = false
)
