package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.pro.submission.SubmissionCheckOutcome
import com.gallabex.fuyin.scanner.pro.submission.SubmissionRuleCheck
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted

// Draws a single rule check row: its icon, title, label, message, affected pages
// and, unless the check already meets the recommendation, an action button.
@Composable
private fun SubmissionCheckRow(
    check: SubmissionRuleCheck,
    enabled: Boolean,
    onAction: () -> Unit
) {
    // One presentation drives icon, tint, label and chip background, so they always match the
    // outcome.
    val presentation = check.outcome.presentation()
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 14.dp, bottom = 14.dp, start = 17.dp, end = 8.dp),
        verticalAlignment = Alignment.Top
    ) {
        Icon(
            imageVector = presentation.icon,
            contentDescription = presentation.accessibilityLabel,
            modifier = Modifier.size(22.dp),
            tint = presentation.color
        )
        Spacer(Modifier.width(11.dp))
        // Weight 1 gives the text all remaining width, keeping the button pinned to the end.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    check.title,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = ink
                )
                Spacer(Modifier.width(7.dp))
                Text(
                    text = presentation.label,
                    modifier = Modifier
                        .background(presentation.background, RoundedCornerShape(8.dp))
                        .padding(horizontal = 6.dp, vertical = 3.dp),
                    style = MaterialTheme.typography.labelMedium,
                    color = presentation.color
                )
            }
            Spacer(Modifier.height(4.dp))
            Text(
                check.message,
                style = MaterialTheme.typography.bodyMedium,
                color = inkMuted
            )
            // With no affected pages, both the line and its spacer are left out.
            if (check.affectedPages.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                // Page numbers are joined with the Chinese enumeration comma: pages [2, 5] read
                // "涉及第 2、5 页".
                Text(
                    "涉及第 ${check.affectedPages.joinToString("、")} 页",
                    style = MaterialTheme.typography.labelMedium,
                    color = presentation.color
                )
            }
        }
        // Checks that already meet the recommendation get no action button, so their text runs up
        // to the row's end padding.
        if (check.outcome != SubmissionCheckOutcome.MEETS_RECOMMENDATION) {
            // The arrow icon has no description of its own; the button's semantics give it a
            // spoken name built from the title, so screen readers announce the action once. When
            // enabled is false the button stays visible but can't be tapped.
            IconButton(onClick = onAction, enabled = enabled, modifier = Modifier.semantics { contentDescription = "处理${check.title}" }) {
                Icon(Icons.Rounded.KeyboardArrowRight, null)
            }
        }
    }
}
