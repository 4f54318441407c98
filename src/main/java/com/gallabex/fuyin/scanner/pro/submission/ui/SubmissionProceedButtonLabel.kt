/*
 * Picks the proceed button's text: a generating message while checking, and otherwise one of two
 * labels depending on whether the result needs changes.
 */
package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.gallabex.fuyin.scanner.pro.submission.SubmissionCheckResult

private class SubmissionProceedButtonLabel(
    private val checking: Boolean,
    private val result: SubmissionCheckResult,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            when {
                // Checking is tested first, so it takes priority over needsChanges.
                checking -> "正在生成材料包…"
                result.needsChanges -> "按接收方要求继续"
                else -> "核对后继续"
            }
        )
    }
}
