/*
 * Produces the lazy-list item content for one export record by wrapping its record card content in
 * a StudioCard.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.gallabex.fuyin.scanner.workspace.model.ExportRecord

/**
 * Both MutableState holders go to RecordCardContent as they are, so the card and the caller share
 * the same state objects.
 */
internal fun MaterialToolsRecordItem(
    record: ExportRecord,
    viewModel: MaterialToolsViewModel,
    deleteRecord: MutableState<ExportRecord?>,
    selectedRecord: MutableState<ExportRecord?>
): @Composable LazyItemScope.() -> Unit = {
    StudioCard(null, null, RecordCardContent(record, viewModel, deleteRecord, selectedRecord))
}
