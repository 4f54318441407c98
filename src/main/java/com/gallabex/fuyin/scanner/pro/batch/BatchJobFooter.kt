/*
 * Renders the bottom of a batch job list item: a full-width button that triggers package
 * generation ("Generate recovery list"), then a muted note that the list records only file names,
 * processing status and quality hints, never local file paths.
 */
package com.gallabex.fuyin.scanner.pro.batch

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.pro.ui.ProSecondaryButton
import com.gallabex.fuyin.scanner.ui.theme.inkMuted

@Composable
internal fun LazyItemScope.BatchJobFooter(
    actions: BatchOverviewActions,
    job: BatchJob,
    state: BatchOverviewUiState,
) {
    // Enabled only when the job has at least one page and no recovery is being applied, so an
    // empty job or a running recovery disables it.
    ProSecondaryButton(
        onClick = actions.onGeneratePackage,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp),
        enabled = job.pages.isNotEmpty() && !state.isApplyingRecovery,
    ) {
        // Decorative icon with a null contentDescription, so accessibility services read only the
        // label text.
        Icon(Icons.Outlined.AutoAwesome, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        Text("生成恢复清单")
    }
    Text(
        text = "清单只记录文件名、处理状态和质量提示，不写入本地文件路径。",
        modifier = Modifier.padding(top = 8.dp),
        color = inkMuted,
        style = MaterialTheme.typography.bodyMedium,
    )
}
