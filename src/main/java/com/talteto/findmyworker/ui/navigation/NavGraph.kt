/*
 * Hosts the app's single navigation graph and takes a user from a splash screen through sign-in
 * and onboarding to the main screen. MainAppNavigation gets two Hilt view models and shows each
 * one's error as a long toast before clearing it. It passes those view models and one shared nav
 * controller into the destinations. SplashScreen watches the profile state from MainViewModel and
 * replaces itself on the back stack with sign-in, an onboarding step or main. Routes with path
 * arguments read them from the back-stack entry when they compose.
 */
package com.talteto.findmyworker.ui.navigation

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.talteto.findmyworker.MainViewModel
import com.talteto.findmyworker.MarketplaceViewModel
import com.talteto.findmyworker.ProfileState
import com.talteto.findmyworker.ui.notifications.NotificationsScreen
import com.talteto.findmyworker.ui.screens.ListingDetailScreen
import com.talteto.findmyworker.ui.screens.LoginScreen
import com.talteto.findmyworker.ui.screens.MainScreen
import com.talteto.findmyworker.ui.screens.MyListingsScreen
import com.talteto.findmyworker.ui.screens.PhoneInputScreen
import com.talteto.findmyworker.ui.screens.PostListingScreen
import com.talteto.findmyworker.ui.screens.ProfileTab
import com.talteto.findmyworker.ui.screens.RegistrationScreen
import com.talteto.findmyworker.ui.screens.RoleSelectScreen
import com.talteto.findmyworker.ui.screens.WorkerDetailScreen
import com.talteto.findmyworker.ui.settings.NotificationPreferencesScreen

@Composable
fun MainAppNavigation() {
    // The controller is remembered across recompositions and handed to every route, so all screens
    // push and pop on one back stack.
    val navController = rememberNavController()
    // Both view models are obtained here, above the NavHost, so the routes below that take them as
    // parameters share these same instances rather than ones scoped to a single destination.
    val viewModel: MainViewModel = hiltViewModel()
    val marketplaceViewModel: MarketplaceViewModel = hiltViewModel()
    val context = LocalContext.current

    val mainError by viewModel.error.collectAsState()
    val marketError by marketplaceViewModel.error.collectAsState()
    val profile by viewModel.userProfile.collectAsState()

    // The marketplace follows whoever is signed in now, after a sign-in, sign-out or switch.
    LaunchedEffect(profile?.uid) { marketplaceViewModel.fetchProfile() }

    // Keyed on the error value, so each new message restarts the effect; a null error shows
    // nothing.
    LaunchedEffect(mainError) {
        mainError?.let {
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
            viewModel.clearError()
        }
    }

    LaunchedEffect(marketError) {
        marketError?.let {
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
            marketplaceViewModel.clearError()
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        // Splash is only a waiting point: SplashScreen navigates away once the profile state
        // settles.
        NavHost(navController = navController, startDestination = "splash") {
            composable("splash") {
                SplashScreen(viewModel, navController)
            }
            composable("auth") {
                LoginScreen(viewModel, navController)
            }
            composable("phone_input") {
                PhoneInputScreen(viewModel, navController)
            }
            composable("role_select") {
                RoleSelectScreen(viewModel, navController)
            }
            composable("registration") {
                RegistrationScreen(viewModel, navController)
            }
            composable("main") {
                MainScreen(viewModel, marketplaceViewModel, navController)
            }
            composable("notifications") {
                NotificationsScreen(navController)
            }
            composable("notification_preferences") {
                NotificationPreferencesScreen(navController)
            }
            composable("profile") {
                // Until the profile state is Loaded this route shows a spinner; the explicit cast
                // is needed because a delegated property cannot be smart-cast.
                val state by viewModel.userProfileState.collectAsState()
                if (state is ProfileState.Loaded) {
                    ProfileTab(viewModel, (state as ProfileState.Loaded).profile, navController)
                } else {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
            }
            composable("worker_detail/{workerUid}") { backStackEntry ->
                val workerUid = backStackEntry.arguments?.getString("workerUid") ?: ""
                WorkerDetailScreen(workerUid, viewModel, navController)
            }
            composable("marketplace_post") {
                PostListingScreen(marketplaceViewModel, navController)
            }
            composable("marketplace_detail/{listingId}") { backStackEntry ->
                val listingId = backStackEntry.arguments?.getString("listingId") ?: ""
                ListingDetailScreen(listingId, marketplaceViewModel, navController)
            }
            composable("my_listings") {
                MyListingsScreen(marketplaceViewModel, navController)
            }
            // jobId is never read.
            composable("job/{jobId}") {
                // Job route forwards straight to the main screen and leaves the back stack, so Back
                // from main does not return to it.
                LaunchedEffect(Unit) {
                    navController.navigate("main") {
                        popUpTo("job/{jobId}") { inclusive = true }
                    }
                }
            }
        }
    }
}

@Composable
fun SplashScreen(viewModel: MainViewModel, navController: NavHostController) {
    val profileState by viewModel.userProfileState.collectAsState()

    // Keyed on the state, so each change reruns the routing; Loading does nothing and leaves the
    // spinner showing.
    LaunchedEffect(profileState) {
        when (val state = profileState) {
            is ProfileState.NotLoggedIn -> {
                // Popping splash inclusively removes it from the back stack, so Back from the next
                // screen leaves the app instead of returning here.
                navController.navigate("auth") { popUpTo("splash") { inclusive = true } }
            }
            is ProfileState.Loaded -> {
                // Send the user to the first onboarding step still missing
                val p = state.profile
                // Checks run in order and the first missing field wins. For example, a phone set,
                // role "worker" and empty name goes to registration, while any other role with an
                // empty name goes straight to main.
                val dest = when {
                    p.phone.isEmpty() -> "phone_input"
                    p.role.isEmpty() -> "role_select"
                    p.role == "worker" && p.name.isEmpty() -> "registration"
                    else -> "main"
                }
                navController.navigate(dest) { popUpTo("splash") { inclusive = true } }
            }
            is ProfileState.Error -> {
                // A failed profile load is handled like being signed out and sends the user to
                // sign-in.
                navController.navigate("auth") { popUpTo("splash") { inclusive = true } }
            }
            ProfileState.Loading -> {}
        }
    }

    // The same spinner shows for every state, including Loading, while the effect above decides
    // where to go.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}
