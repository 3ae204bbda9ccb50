package com.talteto.findmyworker.ui.screens

import android.app.Activity
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import androidx.navigation.NavHostController
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.talteto.findmyworker.MainViewModel
import com.talteto.findmyworker.R
import com.talteto.findmyworker.data.repository.AuthEvent
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(viewModel: MainViewModel, navController: NavHostController) {
    val authState by viewModel.authState.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var verificationId by remember { mutableStateOf<String?>(null) }

    // Every sign-in (code, instant verification, Google) ends in Success; splash then routes by
    // profile state. Resetting first keeps a later visit to this screen from jumping on.
    LaunchedEffect(authState) {
        when (val state = authState) {
            is AuthEvent.CodeSent -> verificationId = state.verificationId
            is AuthEvent.Success -> {
                viewModel.resetAuthState()
                navController.navigate("splash") { popUpTo("auth") { inclusive = true } }
            }
            else -> {}
        }
    }

    Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.Top, Alignment.CenterHorizontally) {
        Spacer(Modifier.height(80.dp))
        Text("लॉगिन / Login", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(32.dp))

        val id = verificationId
        if (id == null) {
            PhoneNumberField(phone) { phone = it }
            Spacer(Modifier.height(16.dp))
            Button(onClick = { viewModel.sendOtp("+91$phone", context as Activity) }, Modifier.fillMaxWidth().height(50.dp), enabled = phone.length == 10 && authState != AuthEvent.Loading) {
                Text("OTP पाठवा / Send OTP")
            }
        } else {
            Text("+91 $phone वर पाठवलेला कोड टाका / Enter the code sent to +91 $phone")
            Spacer(Modifier.height(16.dp))
            OutlinedTextField(
                value = code,
                onValueChange = { code = it.filter(Char::isDigit).take(6) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("OTP कोड / OTP Code") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true
            )
            Spacer(Modifier.height(16.dp))
            Button(onClick = { viewModel.signInWithCredential(PhoneAuthProvider.getCredential(id, code)) { } }, Modifier.fillMaxWidth().height(50.dp), enabled = code.length == 6 && authState != AuthEvent.Loading) {
                Text("पडताळणी करा / Verify")
            }
        }

        if (authState == AuthEvent.Loading) {
            Spacer(Modifier.height(16.dp))
            CircularProgressIndicator()
        }
        (authState as? AuthEvent.Error)?.let {
            Spacer(Modifier.height(16.dp))
            Text(it.message, color = MaterialTheme.colorScheme.error)
        }

        Spacer(Modifier.height(32.dp))
        Text("किंवा / OR")
        Spacer(Modifier.height(16.dp))
        OutlinedButton(onClick = {
            scope.launch {
                // Credential Manager asks the Google account provider for an ID token for this app's
                // web client id.
                val request = GetCredentialRequest.Builder()
                    .addCredentialOption(
                        GetGoogleIdOption.Builder()
                            .setServerClientId(context.getString(R.string.default_web_client_id))
                            .setFilterByAuthorizedAccounts(false)
                            .build()
                    )
                    .build()
                try {
                    val result = CredentialManager.create(context).getCredential(context, request)
                    val idToken = GoogleIdTokenCredential.createFrom(result.credential.data).idToken
                    viewModel.signInWithGoogle(idToken) { }
                } catch (e: GetCredentialException) {
                    Toast.makeText(context, e.message ?: "Google login failed", Toast.LENGTH_LONG).show()
                }
            }
        }, Modifier.fillMaxWidth().height(50.dp)) {
            Text("Google ने लॉगिन करा / Sign in with Google")
        }
    }
}
