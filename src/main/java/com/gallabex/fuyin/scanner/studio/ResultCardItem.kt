package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.gallabex.fuyin.scanner.workspace.model.ExportRecord
import java.io.File

internal class ResultCardItem(
    private val viewModel: MaterialToolsViewModel,
    private val record: ExportRecord,
    private val onSave: (File) -> Unit,
    private val onShare: (File) -> Unit,
    private val onOpen: (File) -> Unit
) : Function3<LazyItemScope, Composer?, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer?,
        changed: Int
    ) {
        // Nothing is shown when the record's local file is gone.
        val file = viewModel.recordFile(record) ?: return
        // The label is the recipient, or the purpose when the recipient is blank (empty or
        // whitespace only). For example, recipient "" and purpose "visa" give "visa".
        ResultCard(MaterialOutput(file = file, mimeType = record.mimeType, label = record.recipient.ifBlank { record.purpose }, watermarkText = record.watermarkText), onSave = onSave, onShare = onShare, onOpenCopy = onOpen)
    }
}
