/*
 * Callback for confirming deletion of one captured export record: it clears the selection and
 * pending-delete states, then asks the view model to delete by id.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.workspace.model.ExportRecord

internal class ConfirmDeleteRecordAction(
    private val viewModel: MaterialToolsViewModel,
    private val record: ExportRecord,
    private val selectedRecord: MutableState<ExportRecord?>,
    private val deleteRecord: MutableState<ExportRecord?>,
) : () -> Unit {
    override fun invoke() {
        selectedRecord.value = null
        deleteRecord.value = null
        // The record was captured at construction, so its id is still available after both states
        // are cleared.
        viewModel.deleteRecord(record.id)
    }
}
