package com.talteto.findmyworker

import com.talteto.findmyworker.data.repository.AuthEvent
import kotlinx.coroutines.flow.FlowCollector

// ════════════════════════════════════════════
//  AUTH EVENT COLLECTOR
// ════════════════════════════════════════════
private class AuthEventCollector(
    private val model: MainViewModel
) : FlowCollector<AuthEvent> {
    override suspend fun emit(value: AuthEvent) {
        // Each event is published before acting, so observers see VerificationCompleted before
        // sign-in starts.
        model._authState.value = value
        if (value is AuthEvent.VerificationCompleted) {
            // The result callback is empty.
            model.signInWithCredential(value.credential) { }
        }
    }
}
