/*
 * Renders one export record as a lazy-list row, found by index, followed by a divider.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gallabex.fuyin.scanner.ui.theme.divider

internal class ExportRecordItemContent(
    private val items: List<WorkspaceExportRecord>,
    private val actions: ProjectDetailActions,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val record = items[index]
        // The open callback is remembered per actions and record, so recompositions with the same
        // inputs reuse one lambda.
        ExportRecordRow(
            record = record,
            onOpen = remember(actions, record) {
                { actions.onOpenExport(record.id) }
            },
        )
        Divider(color = divider)
    }
}
