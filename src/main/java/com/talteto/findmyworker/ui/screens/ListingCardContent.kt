/*
 * Draws one marketplace listing as a card: an 80dp thumbnail from the listing's first image, then
 * title, rupee price and sold/active status, with delete and edit icons on the right and a sell
 * control underneath. Delete and edit do not act by themselves; they write into MutableState
 * holders passed in by the caller, storing the listing id and the whole listing respectively.
 * Marking as sold goes straight to the view model. The composable keeps no state of its own, so
 * the sold branch appears only when the caller passes a listing whose isSold is true.
 */
package com.talteto.findmyworker.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.talteto.findmyworker.MarketplaceViewModel
import com.talteto.findmyworker.data.model.MarketplaceListing

@Composable
private fun ListingCardContent(
    listing: MarketplaceListing,
    listingToDelete: MutableState<String?>,
    editingListing: MutableState<MarketplaceListing?>,
    viewModel: MarketplaceViewModel
) {
    Column(modifier = Modifier.padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // firstOrNull yields a null model when the images list is empty instead of throwing,
            // so a listing with no pictures still renders its text.
            AsyncImage(
                model = listing.images.firstOrNull(),
                contentDescription = null,
                modifier = Modifier.size(80.dp)
            )
            // weight(1f) gives the text column whatever width the 80dp image and the icon column
            // leave, so a long title cannot push the buttons off the card.
            Column(modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp)) {
                Text(listing.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                // Plain string template with no number formatting, e.g. a price of 1500 shows as
                // "₹1500".
                Text("₹${listing.price}", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
                Text(
                    text = if (listing.isSold) "विकले (Sold)" else "सुरू आहे (Active)",
                    color = if (listing.isSold) Color.Gray else Color.Blue,
                    style = MaterialTheme.typography.bodySmall
                )

            }
            Column(horizontalAlignment = Alignment.End) {
                // The click lambda is remembered with listing as its key, so recompositions reuse
                // it until a different listing arrives; it only publishes the id into the shared
                // holder.
                IconButton(onClick = remember(listing) { { listingToDelete.value = listing.id } }) {
                    Icon(Icons.Default.Delete, null, tint = Color.Gray)
                }

                // Stores the whole listing object rather than its id, so the reader of
                // editingListing gets every field without another lookup.
                IconButton(onClick = remember(listing) { { editingListing.value = listing } }) {
                    Icon(Icons.Default.Edit, null, tint = Color.Gray)
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // --- विक्री करा बटण ---
            if (!listing.isSold) {
                // A Surface with a clickable modifier is used instead of a button; indication =
                // null removes the press ripple, and the lambda is rebuilt whenever viewModel or
                // listing changes.
                Surface(
                    // Modifier मध्ये क्लिक इव्हेंट टाका
                    modifier = Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = remember(viewModel, listing) { { viewModel.markAsSold(listing.id) } }
                    ),
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.secondary
                ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(
                                Icons.Default.CheckCircle,
                                null,
                                tint = MaterialTheme.colorScheme.onSecondary
                            )
                            // One line, no soft wrap and Clip overflow keep the label on a single
                            // row and cut it off without an ellipsis if space runs short.
                            Text(
                                "विक्री करा",
                                maxLines = 1,
                                overflow = TextOverflow.Clip,
                                softWrap = false,
                                style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Bold),
                                color = MaterialTheme.colorScheme.onSecondary
                            )
                        }
                }
            } else {
                // विक्री झाल्यावर पर्यायी लेबल
                OutlinedButton(
                    onClick = { /* No action needed */ },
                    enabled = false,
                ) {
                    // The OutlinedButton has enabled = false, so its empty onClick never runs and
                    // it serves only as a greyed sold label.
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.CheckCircle, null, tint = Color.Gray)
                        Text(
                            "विकले",
                            maxLines = 1,
                            overflow = TextOverflow.Clip,
                            softWrap = false,
                            style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Bold),
                            color = Color.Gray
                        )
                    }
                }
            }
        }
    }
}
