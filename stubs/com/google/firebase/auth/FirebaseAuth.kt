// Stand-in for com.google.firebase:firebase-auth (not served here), written for this app: a plain
// sign-in service in memory. Phone verification "sends" a 6-digit code by writing it to the log,
//   Log.i("PhoneAuthProvider", "SMS to <phone>: verification code <code>"),
// where a person or a test reads it; a wrong code fails sign-in. The uid is stable per phone number
// and per Google ID token (until the user is deleted); Google users have no phone number.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class FirebaseAuth private constructor() {
    private val users = ConcurrentHashMap<String, FirebaseUser>() // account ("phone:…", "google:…") -> user

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val account = credential.account() ?: return Tasks.forException(
            FirebaseAuthInvalidCredentialsException(
                "ERROR_INVALID_VERIFICATION_CODE",
                "The verification code from SMS is invalid. Please check and enter the correct verification code again."
            )
        )
        val user = users.getOrPut(account) {
            FirebaseUser(UUID.randomUUID().toString().replace("-", "").take(28), account.removePrefix("phone:").takeIf { account.startsWith("phone:") })
        }
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    internal fun delete(user: FirebaseUser): Task<Void> {
        users.values.remove(user)
        if (currentUser === user) currentUser = null
        return Tasks.forResult(null)
    }

    companion object {
        private val single by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = single
    }
}

class FirebaseUser internal constructor(val uid: String, val phoneNumber: String?) {
    /** Deletes the account and signs it out; a later sign-in gets a new uid. */
    fun delete(): Task<Void> = FirebaseAuth.getInstance().delete(this)
}

class AuthResult internal constructor(val user: FirebaseUser?)

abstract class AuthCredential internal constructor() {
    /** The account this credential proves, or null when it proves none. */
    internal abstract fun account(): String?
}

class PhoneAuthCredential internal constructor(private val verificationId: String, val smsCode: String) : AuthCredential() {
    override fun account() = PhoneAuthProvider.phoneFor(verificationId, smsCode)?.let { "phone:$it" }
}

class GoogleAuthProvider private constructor() {
    private class Credential(val idToken: String?) : AuthCredential() {
        override fun account() = "google:$idToken"
    }

    companion object {
        @JvmStatic
        fun getCredential(idToken: String?, accessToken: String?): AuthCredential = Credential(idToken)
    }
}

class PhoneAuthProvider private constructor() {
    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
        open fun onCodeAutoRetrievalTimeOut(verificationId: String) {}
    }

    class ForceResendingToken internal constructor()

    companion object {
        private val sent = ConcurrentHashMap<String, Pair<String, String>>() // verificationId -> (phone, code)
        private val main get() = Handler(Looper.getMainLooper())

        /** Sends the code (to the log) and calls onCodeSent on the main thread. */
        @JvmStatic
        fun verifyPhoneNumber(options: PhoneAuthOptions) {
            val verificationId = UUID.randomUUID().toString()
            val code = Random.nextInt(100_000, 1_000_000).toString()
            sent[verificationId] = options.phoneNumber to code
            Log.i("PhoneAuthProvider", "SMS to ${options.phoneNumber}: verification code $code")
            main.post { options.callbacks.onCodeSent(verificationId, ForceResendingToken()) }
        }

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String) = PhoneAuthCredential(verificationId, smsCode)

        internal fun phoneFor(verificationId: String, code: String) = sent[verificationId]?.takeIf { it.second == code }?.first
    }
}

class PhoneAuthOptions private constructor(
    internal val phoneNumber: String,
    internal val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
) {
    class Builder internal constructor() {
        private var phoneNumber: String? = null
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null

        fun setPhoneNumber(phoneNumber: String): Builder = apply { this.phoneNumber = phoneNumber }

        /** Timeout and activity are kept for the real API; codes here do not expire. */
        fun setTimeout(timeout: Long, unit: TimeUnit): Builder = this

        fun setActivity(activity: Activity): Builder = this

        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks): Builder = apply { this.callbacks = callbacks }

        fun build() = PhoneAuthOptions(checkNotNull(phoneNumber), checkNotNull(callbacks))
    }

    companion object {
        @JvmStatic
        fun newBuilder(auth: FirebaseAuth) = Builder()
    }
}

class FirebaseAuthInvalidCredentialsException(val errorCode: String, message: String) : FirebaseException(message)
