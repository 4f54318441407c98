/*
 * Holds one project's full record for display: identity, status, watermark settings, pages and
 * export history.
 */
package com.gallabex.fuyin.scanner.workspace.ui

data class WorkspaceProjectDetail(
    val id: String,
    val title: String,
    val description: String,
    val status: WorkspaceProjectStatus,
    val updatedAt: String,
    val watermarkEnabled: Boolean,
    val watermarkText: String,
    val pages: List<WorkspaceProjectPage>,
    val exportRecords: List<WorkspaceExportRecord>,
)
