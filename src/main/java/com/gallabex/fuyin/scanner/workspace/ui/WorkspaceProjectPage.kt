/*
 * Describes one project page; the status defaults to READY and the thumbnail may be null.
 */
package com.gallabex.fuyin.scanner.workspace.ui

data class WorkspaceProjectPage(
    val id: String,
    val title: String,
    val description: String,
    val thumbnailPath: String? = null,
    val status: WorkspacePageStatus = WorkspacePageStatus.READY
)
