package com.talteto.findmyworker.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.talteto.findmyworker.data.model.MarketplaceListing

@Composable
fun CompactSaleCard(
    listing: MarketplaceListing,
    isOwner: Boolean,
    onDelete: () -> Unit,
    onEdit: () -> Unit,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickable(onClick = onClick)
    ) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(
                model = listing.images.firstOrNull(),
                contentDescription = null,
                modifier = Modifier.size(72.dp)
            )
            Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                Text(listing.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text("₹${listing.price}", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
                Text(listing.taluka, style = MaterialTheme.typography.bodySmall)
                if (listing.isSold) {
                    Text("विकले (Sold)", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                }
            }
            if (isOwner) {
                Column {
                    IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "Edit") }
                    IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "Delete", tint = Color.Gray) }
                }
            }
        }
    }
}
