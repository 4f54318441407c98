/*
 * Builds a record's open-button label, rechecked on each composition: it reports a missing local
 * file, otherwise offers viewing and saving the copy again.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.gallabex.fuyin.scanner.workspace.model.ExportRecord

internal fun OpenCopyButtonText(
    viewModel: MaterialToolsViewModel,
    record: ExportRecord
): @Composable RowScope.() -> Unit = {
    Text(text = if (viewModel.recordFile(record) == null) "本地文件已不存在" else "查看副本与再次保存")
}
