/*
 * Wraps deleting one export, by id, from the state's project as a no-argument function returning
 * the repository's deletion result.
 */
package com.gallabex.fuyin.scanner.studio

import com.gallabex.fuyin.scanner.workspace.data.ExportDeletionResult

internal class DeleteExportAction(
    private val model: MaterialToolsViewModel,
    private val state: MaterialToolsState,
    private val id: String
) : () -> ExportDeletionResult {
    override fun invoke(): ExportDeletionResult {
        return model.repository.deleteExport(state.projectId, id)
    }
}
