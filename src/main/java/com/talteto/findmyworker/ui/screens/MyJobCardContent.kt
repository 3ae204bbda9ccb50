/*
 * Renders the body of one job-post card: title, status, days until expiry, address and
 * description, then a row of action buttons. It does not delete or edit anything itself. The
 * delete icon writes the job id into jobToDelete, and Edit writes the whole job into editingJob;
 * the caller owns both states and acts on them. The status buttons call viewModel.updateJobStatus,
 * moving a job from Open to In Progress, then to Completed.
 */
package com.talteto.findmyworker.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talteto.findmyworker.MainViewModel
import com.talteto.findmyworker.data.model.JobPost

/**
 * Setting jobToDelete or editingJob is the only effect of the delete and Edit taps; whatever reads
 * those states decides what happens next.
 */
@Composable
internal fun ColumnScope.MyJobCardContent(
    job: JobPost,
    jobToDelete: MutableState<String?>,
    viewModel: MainViewModel,
    editingJob: MutableState<JobPost?>
) {
    Column(modifier = Modifier.padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = job.title,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // Only the exact string "Open" is shown in blue; every other status, including a
                // differently cased "open", is gray.
                Text(
                    text = "Status: " + job.status,
                    color = if (job.status == "Open") Color.Blue else Color.Gray,
                    fontWeight = FontWeight.SemiBold
                )
                // Whole days remaining until the post expires
                val daysLeft = (job.expiresAt - System.currentTimeMillis()) / 86400000
                // Long division truncates toward zero, so expiresAt 36 hours ahead gives 129600000
                // / 86400000 = 1. Anything under a full day, or already past (for example -1.5
                // days gives -1), is 0 or less and shows the expires-today text.
                val expiryText = if (daysLeft <= 0L) {
                    "⚠️ आज संपणार / Expires today"
                } else {
                    "$daysLeft दिवस शिल्लक / $daysLeft days left"
                }
                // The red threshold of 2 covers the expires-today case as well. The value is read
                // from the clock during composition, so it only changes when this card recomposes.
                Text(
                    text = expiryText,
                    color = if (daysLeft <= 2L) Color.Red else Color.Gray,
                    fontSize = 11.sp
                )
            }
            // Only records which job the user wants removed; no deletion call is made here.
            IconButton(
                onClick = { jobToDelete.value = job.id },
                modifier = Modifier.size(40.dp)
            ) {
                Icon(Icons.Default.Delete, contentDescription = "Delete")
            }
        }
        Text(
            text = job.address,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = job.description)
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            // At most one status button appears. "Open" offers In Progress, "In Progress" offers
            // Completed, and any other status, such as "Completed", shows none.
            if (job.status == "Open") {
                // With indication = null the tap gives no ripple or other visual feedback. The
                // remembered interaction source belongs to this branch's call site only.
                Surface(
                    modifier = Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { viewModel.updateJobStatus(job.id, "In Progress") }
                    ),
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.primary
                ) {
                    Text(
                        text = "Mark In Progress",
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        color = Color.White
                    )
                }
            } else if (job.status == "In Progress") {
                // Same layout as the Open button; only the target status passed to updateJobStatus
                // differs.
                Surface(
                    modifier = Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { viewModel.updateJobStatus(job.id, "Completed") }
                    ),
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.primary
                ) {
                    Text(
                        text = "Mark Completed",
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        color = Color.White
                    )
                }
            }
            // Edit is shown for every status and passes the current JobPost instance unchanged to
            // editingJob.
            Surface(
                modifier = Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { editingJob.value = job }
                ),
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.outline
            ) {
                Text(
                    text = "Edit",
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    color = Color.White
                )
            }
        }
    }
}
