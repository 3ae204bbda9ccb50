package com.talteto.findmyworker.data.model

/**
 * Job post for hiring.
 */
data class JobPost(
    val id: String = "",
    val posterUid: String = "",
    val posterName: String = "",
    val posterPhone: String = "",
    val title: String = "",
    val description: String = "",
    val address: String = "",
    val status: String = "Open",
    val createdAt: Long = System.currentTimeMillis(),
    val expiresAt: Long = 0L
)
