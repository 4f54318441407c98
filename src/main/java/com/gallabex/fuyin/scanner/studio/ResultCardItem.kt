/*
 * Builds a lazy-list item showing an export record's file as a result card, passing the save,
 * share and open callbacks through unchanged.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.gallabex.fuyin.scanner.workspace.model.ExportRecord
import java.io.File

/**
 * The title is the recipient, or the purpose when the recipient is blank; the detail is the
 * watermark text.
 */
internal fun ResultCardItem(
    viewModel: MaterialToolsViewModel,
    record: ExportRecord,
    onSave: (File) -> Unit,
    onShare: (File) -> Unit,
    onOpen: (File) -> Unit
): @Composable LazyItemScope.() -> Unit = {
    // Nothing is shown when the record's local file is gone.
    viewModel.recordFile(record)?.let { file ->
        ResultCard(MaterialOutput(file, record.mimeType, record.recipient.ifBlank { record.purpose }, detail = record.watermarkText), onSave = onSave, onShare = onShare, onOpenCopy = onOpen)
    }
}
