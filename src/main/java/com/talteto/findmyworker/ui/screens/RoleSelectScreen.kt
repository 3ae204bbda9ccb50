/*
 * Shows a role picker with two full-width buttons. Each button stores a fixed role string through
 * MainViewModel.saveRole and passes it a callback that navigates, so the route changes only when
 * saveRole calls that callback. Workers go on to registration, while customers go straight to the
 * main screen.
 */
package com.talteto.findmyworker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.talteto.findmyworker.MainViewModel

@Composable
fun RoleSelectScreen(viewModel: MainViewModel, navController: NavHostController) {
    // The positional arguments are the vertical arrangement (stacked from the top) and the
    // horizontal alignment (centered).
    Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.Top, Alignment.CenterHorizontally) {
        Spacer(Modifier.height(80.dp))
        Text("तुमची भूमिका निवडा / Select Role", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(48.dp))
        // The literal "worker" is what saveRole receives, and the callback then opens the
        // "registration" route.
        Button(onClick = { 
            viewModel.saveRole("worker") { navController.navigate("registration") }
        }, Modifier.fillMaxWidth().height(60.dp), shape = MaterialTheme.shapes.medium) {
            Text("मी मजूर आहे / I am a Worker")
        }
        Spacer(Modifier.height(24.dp))
        // Customers skip registration and go straight to "main". The secondary color sets this
        // button apart from the worker button.
        Button(onClick = { 
            viewModel.saveRole("customer") { navController.navigate("main") }
        }, Modifier.fillMaxWidth().height(60.dp), shape = MaterialTheme.shapes.medium, colors = ButtonDefaults.buttonColors(MaterialTheme.colorScheme.secondary)) {
            Text("मी ग्राहक आहे / I am a Customer")
        }
    }
}
