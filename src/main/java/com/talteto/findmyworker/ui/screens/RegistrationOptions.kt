package com.talteto.findmyworker.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.talteto.findmyworker.util.SKILLS
import com.talteto.findmyworker.util.TALUKAS

// Emitted straight into the caller's FlowRow: one chip per taluka / skill, a tap toggles it in the set.
@Composable
fun TalukaOptions(selected: Set<String>, onChange: (Set<String>) -> Unit) = Options(TALUKAS, selected, onChange)

@Composable
fun SkillOptions(selected: Set<String>, onChange: (Set<String>) -> Unit) = Options(SKILLS, selected, onChange)

@Composable
private fun Options(entries: List<String>, selected: Set<String>, onChange: (Set<String>) -> Unit) {
    entries.forEach { entry ->
        FilterChip(
            selected = entry in selected,
            onClick = { onChange(if (entry in selected) selected - entry else selected + entry) },
            label = { Text(entry) },
            modifier = Modifier.padding(end = 8.dp)
        )
    }
}

// Label of the register button; while it is disabled it asks for the missing details.
@Composable
fun ButtonContent(isEnabled: Boolean) {
    Text(if (isEnabled) "नोंदणी करा / Register" else "सर्व माहिती भरा / Fill in all details")
}
