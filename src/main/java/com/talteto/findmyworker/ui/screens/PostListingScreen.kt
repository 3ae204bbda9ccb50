/*
 * Builds the screen for posting a marketplace listing. Every form field, dropdown-open flag and
 * picked photo URI is kept as remembered state and handed as a whole to PostListingScreenContent,
 * which draws the form. Photos come from a multi-select content picker capped at five. The top bar
 * watches the view model's per-photo upload progress and shows a summary row while any photo is
 * partway through. A full-screen viewer over the picked photos is drawn on top whenever showViewer
 * is true, starting at viewerStartIdx.
 */
package com.talteto.findmyworker.ui.screens

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.talteto.findmyworker.MarketplaceViewModel
import com.talteto.findmyworker.data.model.ItemCondition
import com.talteto.findmyworker.ui.components.FullScreenImageViewer
import com.talteto.findmyworker.util.MARKETPLACE_CATEGORIES
import com.talteto.findmyworker.util.TALUKAS

@Composable
fun PostListingScreen(viewModel: MarketplaceViewModel, navController: NavHostController) {
    // ── Form field state ──────────────────────────────────────────────────────
    val title            = remember { mutableStateOf("") }
    val description      = remember { mutableStateOf("") }
    val price            = remember { mutableStateOf("") }
    // Defaults are the first entries of the shared lists, so MARKETPLACE_CATEGORIES and TALUKAS
    // must not be empty.
    val selectedCategory = remember { mutableStateOf(MARKETPLACE_CATEGORIES[0]) }
    // Starts as the first subcategory of the default category so the pair is consistent; indexing
    // [0] throws if that category has no subcategories.
    val selectedSubcategory = remember { mutableStateOf(MARKETPLACE_CATEGORIES[0].subcategories[0]) }
    val selectedTaluka   = remember { mutableStateOf(TALUKAS[0]) }
    val selectedCondition= remember { mutableStateOf(ItemCondition.USED_GOOD) }
    val priceNegotiable  = remember { mutableStateOf(false) }

    // ── Photo URIs ────────────────────────────────────────────────────────────
    val imageUris        = remember { mutableStateOf<List<Uri>>(emptyList()) }
    // These two are passed to the content as state holders and read at the end of this function to
    // open the viewer at a given photo.
    val showViewer       = remember { mutableStateOf(false) }
    val viewerStartIdx   = remember { mutableIntStateOf(0) }

    // ── Dropdown expanded states ──────────────────────────────────────────────
    val expandedCat      = remember { mutableStateOf(false) }
    val expandedSubcat   = remember { mutableStateOf(false) }
    val expandedTaluka   = remember { mutableStateOf(false) }
    val expandedCondition= remember { mutableStateOf(false) }

    // ── Loading / upload state ────────────────────────────────────────────────
    val isLoading        = viewModel.isLoading.collectAsState()
    val context          = LocalContext.current

    // Each result replaces the whole previous selection; a cancelled pick delivers an empty list,
    // which clears it.
    val photoPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetMultipleContents()
    ) { uris ->
        if (uris.size > 5) {
            // Picking 7 images shows this toast and keeps only the first 5.
            Toast.makeText(
                context,
                "जास्तीत जास्त 5 फोटो निवडा / Max 5 images allowed",
                Toast.LENGTH_SHORT
            ).show()
            imageUris.value = uris.take(5)
        } else {
            imageUris.value = uris
        }
    }

    Scaffold(
        topBar = {
            Column {
                TopAppBar(
                    title = {},
                    navigationIcon = {
                        NavigationIcon(navController)
                    }
                )
                // ── Upload progress row — visible only while uploading ─────────
                val uploadProgress by viewModel.uploadProgress.collectAsState()
                // The row shows only when some entry is strictly mid-upload; for example [0f, 0f]
                // (not started) or [1f, 1f] (all done) hide it, while [1f, 0.4f, 0f] shows it.
                val anyUploading   = uploadProgress.any { it in 0.01f..0.99f }
                if (anyUploading) {
                    // Overall progress is the plain mean of the entries: [1f, 0.4f, 0f] gives
                    // about 0.467.
                    val overallProgress = if (uploadProgress.isEmpty()) 0f
                    else uploadProgress.average().toFloat()
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.primaryContainer)
                            .padding(horizontal = 16.dp, vertical = 10.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                "फोटो अपलोड होत आहेत… / Uploading photos…",
                                color = MaterialTheme.colorScheme.onPrimaryContainer,
                                fontSize = 13.sp
                            )
                            // The value is multiplied by 100 and truncated by toInt, so 0.467
                            // shows as 46%.
                            Text(
                                "${(overallProgress * 100).toInt()}%",
                                color = MaterialTheme.colorScheme.onPrimaryContainer,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        Spacer(Modifier.height(6.dp))
                        // Uses the lambda form of progress, so the bar reads overallProgress when
                        // it draws.
                        LinearProgressIndicator(
                            progress        = { overallProgress },
                            modifier        = Modifier.fillMaxWidth(),
                            color           = MaterialTheme.colorScheme.primary,
                            trackColor      = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.2f)
                        )
                        Spacer(Modifier.height(4.dp))
                        // One 8 dp dot per uploadProgress entry, in list order, gives a per-photo
                        // status beside the overall bar.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment     = Alignment.Top
                        ) {
                            uploadProgress.forEach { p ->
                                val dotColor = when {
                                    // A finished photo (1f or more) gets the full primary colour.
                                    p >= 1f   -> MaterialTheme.colorScheme.primary
                                    // An in-flight photo gets half-transparent primary; any value
                                    // outside both ranges, such as 0f, falls through to the faint
                                    // track colour.
                                    p in 0.01f..0.99f -> MaterialTheme.colorScheme.primary.copy(alpha = 0.5f)
                                    else      -> MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.2f)
                                }
                                Box(
                                    modifier = Modifier
                                        .size(8.dp)
                                        .background(dotColor, CircleShape)
                                )
                            }
                        }
                    }
                }
            }
        }
    ) { _ ->
        PostListingScreenContent(
            viewModel, photoPicker, context, navController,
            imageUris, viewerStartIdx, showViewer,
            title, expandedCat, selectedCategory,
            selectedSubcategory, expandedSubcat,
            price, priceNegotiable,
            expandedCondition, selectedCondition,
            expandedTaluka, selectedTaluka,
            description, isLoading
        )
    }

    // ── Full-screen image viewer ──────────────────────────────────────────────
    if (showViewer.value) {
        // Drawn after the Scaffold so it appears above the form; URIs are passed as strings, and
        // dismissing clears only the flag, leaving viewerStartIdx unchanged.
        FullScreenImageViewer(
            images          = imageUris.value.map { it.toString() },
            initialIndex    = viewerStartIdx.intValue,
            onDismiss       = { showViewer.value = false }
        )
    }
}
