/*
 * Wraps archiving the given material outputs for the state's project as a no-argument function
 * that returns the repository's export records.
 */
package com.gallabex.fuyin.scanner.studio

import com.gallabex.fuyin.scanner.workspace.model.ExportRecord

internal class ArchiveOutputsAction(
    private val model: MaterialToolsViewModel,
    private val state: MaterialToolsState,
    private val outputs: List<MaterialOutput>
) : () -> List<ExportRecord> {
    override fun invoke(): List<ExportRecord> {
        return model.repository.archiveMaterialOutputs(state.projectId, outputs)
    }
}
