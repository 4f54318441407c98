/*
 * Builds the body of a card for one export record: a row with the record's text lines beside a
 * delete icon, then the optional watermark text, then a full-width button. The delete icon and the
 * bottom button each hand the record and its matching MutableState (deleteRecord or
 * selectedRecord) to a remembered action object. The bottom button is enabled only when
 * viewModel.recordFile(record) is not null.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.pro.ui.ProSecondaryButton
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel
import com.gallabex.fuyin.scanner.ui.theme.jadeDark
import com.gallabex.fuyin.scanner.workspace.model.ExportRecord

/**
 * Returns a composable lambda instead of being composable itself, so the caller runs it inside its
 * own ColumnScope.
 */
internal fun RecordCardContent(
    record: ExportRecord,
    viewModel: MaterialToolsViewModel,
    deleteRecord: MutableState<ExportRecord?>,
    selectedRecord: MutableState<ExportRecord?>
): @Composable ColumnScope.() -> Unit = {
        Row(verticalAlignment = Alignment.Top) {
            // weight(1f) gives the text column all the width the icon button leaves, which keeps
            // the icon at the right edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Title falls back to the purpose when no recipient is set
                Text(
                    text = if (record.recipient.isBlank()) record.purpose else record.recipient,
                    style = MaterialTheme.typography.titleMedium
                )
                // Purpose gets its own line only when the recipient took the title, so it never
                // shows twice; with recipient "" and purpose "X", only the title "X" appears.
                if (record.recipient.isNotBlank()) {
                    Text(
                        text = record.purpose,
                        color = inkMuted,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // Date and file size share one line, joined by a middle dot and formatted by
                // WorkspaceViewModel.
                Text(
                    text = WorkspaceViewModel.formatDate(record.createdAt) + " · " + WorkspaceViewModel.formatFileSize(record.sizeBytes),
                    color = inkMuted,
                    style = MaterialTheme.typography.bodySmall
                )
                // The validity line, with its fixed label prefix, is left out when validUntil is
                // blank.
                if (record.validUntil.isNotBlank()) {
                    Text(
                        text = "用途日期 " + record.validUntil,
                        color = inkMuted,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // remember(record) keeps one action instance across recompositions and builds a new
            // one only when the record changes.
            IconButton(
                onClick = remember(record) { DeleteRecordAction(record, deleteRecord) },
                content = DeleteIconContent(record)
            )
        }
        if (record.watermarkText.isNotBlank()) {
            // The watermark sits below the row at full width and is shown only when it is not
            // blank.
            Text(
                text = record.watermarkText,
                color = jadeDark,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        ProSecondaryButton(
            onClick = remember(record) { SelectRecordAction(record, selectedRecord) },
            modifier = Modifier.fillMaxWidth(),
            enabled = viewModel.recordFile(record) != null,
            content = OpenCopyButtonText(viewModel, record)
        )
}
