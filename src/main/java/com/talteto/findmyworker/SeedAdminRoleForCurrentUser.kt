package com.talteto.findmyworker

/**
 * सध्याच्या Firebase Auth user च्या फोन क्रमांकावरून admin role ची खात्री करा.
 * फोन क्रमांक नसल्यास रिकामा string वापरला जातो.
 */
suspend fun MainViewModel.seedAdminRoleForCurrentUser(uid: String) {
    val currentUser = auth.currentUser
    // Seeding still runs when there is no user or no phone.
    val phoneNumber = currentUser?.phoneNumber ?: ""
    ensureAdminRoleSeeded(uid, phoneNumber)
}
