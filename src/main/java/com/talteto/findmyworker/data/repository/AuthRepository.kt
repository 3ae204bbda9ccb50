package com.talteto.findmyworker.data.repository

import android.app.Activity
import com.google.firebase.FirebaseException
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

@Singleton
class AuthRepository @Inject constructor(
    private val auth: FirebaseAuth
) {

    /** Sends the SMS code; the flow ends after verification completes or fails. */
    fun verifyPhoneNumber(phoneNumber: String, activity: Activity): Flow<AuthEvent> = callbackFlow {
        trySend(AuthEvent.Loading)
        val callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                trySend(AuthEvent.VerificationCompleted(credential))
                close()
            }

            override fun onVerificationFailed(e: FirebaseException) {
                trySend(AuthEvent.Error(e.localizedMessage ?: "Verification failed"))
                close()
            }

            override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                trySend(AuthEvent.CodeSent(verificationId))
            }
        }
        val options = PhoneAuthOptions.newBuilder(auth)
            .setPhoneNumber(phoneNumber)
            .setTimeout(60L, TimeUnit.SECONDS)
            .setActivity(activity)
            .setCallbacks(callbacks)
            .build()
        PhoneAuthProvider.verifyPhoneNumber(options)
        awaitClose { }
    }

    suspend fun signInWithCredential(credential: AuthCredential): Result<AuthResult> =
        runCatching { auth.signInWithCredential(credential).await() }

    suspend fun signInWithGoogle(idToken: String): Result<AuthResult> =
        signInWithCredential(GoogleAuthProvider.getCredential(idToken, null))
}
