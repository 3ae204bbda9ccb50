package com.talteto.findmyworker.data.repository

import com.google.firebase.auth.PhoneAuthCredential

sealed class AuthEvent {
    object Idle : AuthEvent()
    object Loading : AuthEvent()
    // The SMS code was sent; the code screen signs in with this verification id.
    data class CodeSent(val verificationId: String) : AuthEvent()
    // The phone was verified without typing the code (instant verification or auto-retrieval).
    data class VerificationCompleted(val credential: PhoneAuthCredential) : AuthEvent()
    data class Success(val message: String) : AuthEvent()
    data class Error(val message: String) : AuthEvent()
}
