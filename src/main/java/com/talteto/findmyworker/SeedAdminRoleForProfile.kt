package com.talteto.findmyworker

import com.talteto.findmyworker.data.model.UserProfile

// ══════════════════════════════════════════════════════════════════════
//  ADMIN SEEDING
// ══════════════════════════════════════════════════════════════════════

/**
 * Profile मधील फोन क्रमांक वापरून admin role ची खात्री करा.
 */
suspend fun MainViewModel.seedAdminRoleForProfile(uid: String, profile: UserProfile) {
    // Uses the phone stored in the profile, not the Auth user's number.
    ensureAdminRoleSeeded(uid, profile.phone)
}
