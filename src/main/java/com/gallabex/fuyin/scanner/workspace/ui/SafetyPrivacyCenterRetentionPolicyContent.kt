/*
 * Draws one selectable row per OriginalRetentionPolicy entry, in declaration order. The row whose
 * entry equals the retentionPolicy passed in is marked selected. A tap forwards that row's option
 * to onRetentionPolicyChange. The class keeps no state, so the selection moves only when the
 * caller passes in a new policy.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.ui.theme.divider

// 保留策略列表：每个选项一行，行间用缩进分隔线隔开（最后一行除外）。
internal class SafetyPrivacyCenterRetentionPolicyContent(
    private val retentionPolicy: OriginalRetentionPolicy,
    private val onRetentionPolicyChange: (OriginalRetentionPolicy) -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            OriginalRetentionPolicy.entries.forEachIndexed { index, option ->
                RetentionPolicyRow(
                    policy = option,
                    selected = retentionPolicy == option,
                    onClick = { onRetentionPolicyChange(option) }
                )
                // With three entries (indices 0 to 2), dividers follow rows 0 and 1 only, so no
                // divider is drawn below the last row.
                if (index != OriginalRetentionPolicy.entries.lastIndex) {
                    Divider(modifier = Modifier.padding(start = 54.dp), color = divider)
                }
            }
        }
    }
}
