/*
 * Renders the temporary-file cleanup group as a composable object: a switch row, then an inset
 * divider, then an action row. The class holds no state of its own. Toggling the switch only
 * passes the new value to onAutoCleanupChange. The switch therefore changes only when the caller
 * supplies an updated autoCleanupEnabled.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoDelete
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.ui.theme.divider

// 临时文件清理分组：自动清理开关与立即清理操作。
internal class SafetyPrivacyCenterAutoCleanupContent(
    private val cleanupSummary: String,
    private val autoCleanupEnabled: Boolean,
    private val onAutoCleanupChange: (Boolean) -> Unit,
    private val onClearNow: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            SupportSwitchRow(
                icon = Icons.Outlined.AutoDelete,
                title = "自动清理临时文件",
                detail = cleanupSummary,
                checked = autoCleanupEnabled,
                onCheckedChange = onAutoCleanupChange
            )
            // The divider is inset 56.dp from the start edge. The retention list uses 54.dp, so
            // the separators in the two groups start 2.dp apart.
            Divider(modifier = Modifier.padding(start = 56.dp), color = divider)
            // Tapping calls onClearNow directly; this class adds no confirmation step before it.
            SupportActionRow(
                icon = Icons.Outlined.DeleteSweep,
                title = "立即清理",
                detail = "只删除应用内临时文件，不影响已保存到设备的文件",
                onClick = onClearNow
            )
        }
    }
}
