/*
 * Holds a project id, its MaterialProject and an ExportRecord together as one immutable value.
 */
package com.gallabex.fuyin.scanner.workspace

import com.gallabex.fuyin.scanner.workspace.model.ExportRecord
import com.gallabex.fuyin.scanner.workspace.model.MaterialProject

data class WorkspaceExportLookup(
    val projectId: String,
    val project: MaterialProject,
    val record: ExportRecord,
)
