/*
 * A lazy-list item that shows one candidate in its panel, with a 16 dp spacer above it to separate
 * it from the previous item.
 */
package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.pro.submission.SubmissionCandidate

internal class SubmissionCandidateItem(
    private val currentCandidate: SubmissionCandidate,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Spacer(Modifier.height(16.dp))
        SubmissionCandidatePanel(candidate = currentCandidate)
    }
}
