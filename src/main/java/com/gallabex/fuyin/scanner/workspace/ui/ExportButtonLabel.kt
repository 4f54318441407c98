/*
 * Fills the content of an export button row with a 20dp outlined refresh icon, an 8dp gap and a
 * text label, and picks the label text from the flag captured at construction.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ExportButtonLabel(private val hasExports: Boolean) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // With a null contentDescription the icon is treated as decorative, so accessibility
        // services read only the text label next to it.
        Icon(
            imageVector = Icons.Outlined.Refresh,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(8.dp))
        // When hasExports is true the first string is shown, otherwise the second.
        Text(if (hasExports) "再次导出" else "导出文件")
    }
}
