package com.talteto.findmyworker.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.talteto.findmyworker.MarketplaceViewModel
import com.talteto.findmyworker.util.MARKETPLACE_CATEGORIES
import com.talteto.findmyworker.util.TALUKAS

@Composable
fun MarketplaceTab(viewModel: MarketplaceViewModel, navController: NavHostController) {
    val listings by viewModel.listings.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    var category by rememberSaveable { mutableStateOf("All") }
    var taluka by rememberSaveable { mutableStateOf("All") }

    LaunchedEffect(Unit) {
        viewModel.fetchListings(category, taluka, refresh = true)
    }

    fun applyFilter(newCategory: String, newTaluka: String) {
        category = newCategory
        taluka = newTaluka
        viewModel.fetchListings(category, taluka, refresh = true)
        if (category != "All" && taluka != "All") viewModel.saveInterest(category, taluka)
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(8.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { navController.navigate("marketplace_post") }, modifier = Modifier.weight(1f)) {
                Text("जाहिरात द्या / Post Ad")
            }
            OutlinedButton(onClick = { navController.navigate("my_listings") }, modifier = Modifier.weight(1f)) {
                Text("माझ्या जाहिराती / My Ads")
            }
        }
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            (listOf("All") + MARKETPLACE_CATEGORIES.map { it.name }).forEach { name ->
                FilterChip(
                    selected = category == name,
                    onClick = { applyFilter(name, taluka) },
                    label = { Text(if (name == "All") "सर्व श्रेणी / All" else name) }
                )
            }
        }
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            (listOf("All") + TALUKAS).forEach { name ->
                FilterChip(
                    selected = taluka == name,
                    onClick = { applyFilter(category, name) },
                    label = { Text(if (name == "All") "सर्व तालुके / All" else name) }
                )
            }
        }
        if (isLoading && listings.isEmpty()) {
            CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally).padding(16.dp))
        } else if (listings.isEmpty()) {
            Text("कोणतीही जाहिरात नाही / No listings", Modifier.padding(16.dp))
        } else {
            listings.forEach { listing ->
                CompactSaleCard(
                    listing = listing,
                    isOwner = false,
                    onDelete = {},
                    onEdit = {},
                    onClick = { navController.navigate("marketplace_detail/${listing.id}") }
                )
            }
            OutlinedButton(
                onClick = { viewModel.fetchListings(category, taluka) },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("आणखी पहा / Load more")
            }
        }
    }
}
