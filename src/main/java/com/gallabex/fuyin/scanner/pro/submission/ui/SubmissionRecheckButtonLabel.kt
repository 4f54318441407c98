/*
 * Fills the recheck button's row with an 18 dp progress spinner with a 2 dp stroke while checking,
 * and with the recheck text otherwise.
 */
package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class SubmissionRecheckButtonLabel(
    private val checking: Boolean,
) {
    @Composable
    operator fun RowScope.invoke() {
        // The spinner replaces the text rather than appearing beside it, so the label is hidden
        // during a check.
        if (checking) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Text("重新检查")
        }
    }
}
