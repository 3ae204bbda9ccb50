package com.talteto.findmyworker

import com.talteto.findmyworker.data.model.UserProfile

// ════════════════════════════════════════════
//  UI STATE TYPES
// ════════════════════════════════════════════

sealed class ProfileState {
    object Loading       : ProfileState()
    object NotLoggedIn   : ProfileState()   // Auth session नाही → Login स्क्रीन दाखवा
    data class Loaded(val profile: UserProfile) : ProfileState()
    /**
     * Error keeps only message text; the original exception is not retained here.
     */
    data class Error(val message: String)       : ProfileState()
}
