/*
 * Fills a row slot with either a small progress spinner or the action label, chosen by the
 * checking flag given at construction.
 */
package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SubmissionEmptyCheckActionContent(
    private val checking: Boolean,
    private val actionLabel: String
) {
    @Composable
    fun RowScope.Content() {
        // Only one of the two is emitted, and the flag cannot change, so switching between them
        // needs a new instance.
        if (checking) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp
            )
        } else {
            Text(actionLabel)
        }
    }
}
