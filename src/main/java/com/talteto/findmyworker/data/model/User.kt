/*
 * Minimal user record of uid, phone and role, each defaulting to an empty string.
 */
package com.talteto.findmyworker.data.model

data class User(
    val uid: String = "",
    val phone: String = "",
    val role: String = ""
)
