/*
 * Takes each workspace snapshot from a flow and copies the current project's exports into the view
 * model's state, keeping only records whose purpose is not blank.
 */
package com.gallabex.fuyin.scanner.studio

import com.gallabex.fuyin.scanner.workspace.data.WorkspaceSnapshot
import com.gallabex.fuyin.scanner.workspace.model.ExportRecord
import kotlinx.coroutines.flow.FlowCollector

internal class ExportFilterCollector(
    private val model: MaterialToolsViewModel
) : FlowCollector<WorkspaceSnapshot> {
    override suspend fun emit(snapshot: WorkspaceSnapshot) {
        // The project id is read from the state on each snapshot, and a snapshot without that
        // project leaves the records as they were.
        val project = snapshot.projects.firstOrNull { it.id == model.mutable.value.projectId }
            ?: return
        model.mutable.value = model.mutable.value.copy(records = project.exports.filter { it.purpose.isNotBlank() })
    }
}
