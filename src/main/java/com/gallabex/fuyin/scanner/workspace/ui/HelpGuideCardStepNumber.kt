/*
 * Shows a step's number in white label text, padded inside the jade circle that HelpGuideCardSteps
 * draws. The index it receives counts from zero and is shown plus one, so index 0 reads "1" and
 * index 4 reads "5".
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Immutable
internal class HelpGuideCardStepNumber(
    private val index: Int,
) : (@Composable () -> Unit) {
    @Composable
    override fun invoke() {
        Text(
            "${index + 1}",
            modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp),
            color = Color.White,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
