package com.talteto.findmyworker.data.model

// Per-category notification toggles; all enabled by default.
data class NotificationPrefs(
    val jobAlerts: Boolean = true,
    val newLeads: Boolean = true,
    val messages: Boolean = true,
    val marketplace: Boolean = true,
    val adActivity: Boolean = true,
    val announcements: Boolean = true
)
