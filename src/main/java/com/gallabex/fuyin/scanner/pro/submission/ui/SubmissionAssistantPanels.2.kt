package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted

// Draws a bold title with a muted subtitle below it in a column.
@Composable
private fun SectionHeader(title: String, subtitle: String) {
    Column {
        // The explicit bold weight and ink colour take precedence over those set by titleMedium,
        // so changing the theme's type scale won't alter them.
        Text(
            title,
            color = ink,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        // Column adds no spacing of its own, so this 3dp is the only gap between title and
        // subtitle.
        Spacer(Modifier.height(3.dp))
        Text(
            subtitle,
            color = inkMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
