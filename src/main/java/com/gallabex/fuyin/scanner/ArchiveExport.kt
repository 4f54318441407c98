/*
 * Hands a finished temporary export to the workspace repository for archiving under a project,
 * tagging it as PDF or PNG and keeping its file name.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.workspace.model.ExportRecord
import java.io.File

internal suspend fun ScannerViewModel.archiveExportRecord(
    exportProjectId: String,
    temporaryExport: File,
    pdf: Boolean,
): ExportRecord {
    return workspaceRepository.archiveExport(
        projectId = exportProjectId,
        sourceFile = temporaryExport,
        mimeType = if (pdf) "application/pdf" else "image/png",
        fileName = temporaryExport.name,
    )
}
