/*
 * Holds one export entry's display data as strings; status defaults to READY when omitted.
 */
package com.gallabex.fuyin.scanner.workspace.ui

data class WorkspaceExportRecord(
    val id: String,
    val fileName: String,
    val formatLabel: String,
    val createdAt: String,
    val sizeLabel: String,
    val status: WorkspaceExportStatus = WorkspaceExportStatus.READY
)
