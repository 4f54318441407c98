/*
 * Supplies the row content of a 重试 (retry) button: only its label text, with no icon.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val RetryButtonContent: @Composable RowScope.() -> Unit = {
    Text("重试")
}
