package com.talteto.findmyworker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.talteto.findmyworker.MainViewModel

// For accounts signed in without a phone number (Google): others reach the user on this number.
@Composable
fun PhoneInputScreen(viewModel: MainViewModel, navController: NavHostController) {
    var phone by remember { mutableStateOf("") }

    Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.Top, Alignment.CenterHorizontally) {
        Spacer(Modifier.height(80.dp))
        Text("तुमचा मोबाईल नंबर टाका / Enter your mobile number", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(32.dp))
        PhoneNumberField(phone) { phone = it }
        Spacer(Modifier.height(24.dp))
        // Back through splash, which sends the user to the next onboarding step.
        Button(onClick = {
            viewModel.savePhone("+91$phone") { navController.navigate("splash") { popUpTo("phone_input") { inclusive = true } } }
        }, Modifier.fillMaxWidth().height(50.dp), enabled = phone.length == 10) {
            Text("पुढे / Continue")
        }
    }
}

/** The 10-digit mobile number after the +91 prefix (sign-in and phone input). */
@Composable
fun PhoneNumberField(phone: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = phone,
        onValueChange = { onChange(it.filter(Char::isDigit).take(10)) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("मोबाईल नंबर / Mobile Number") },
        prefix = { Text("+91 ") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        singleLine = true
    )
}
