/*
 * Renders the list item shown when a project has no export records: an inline empty state whose
 * action button calls the export-again callback.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ExportEmptyItemContent(
    private val actions: ProjectDetailActions,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        WorkspaceInlineEmpty(
            title = "还没有导出记录",
            message = "完成排版后导出 PDF 或图片，记录会保留在这里。",
            actionText = "开始导出",
            onAction = actions.onExportAgain,
        )
    }
}
