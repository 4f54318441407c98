/*
 * Holds one project's display data for the workspace list; if no createdAt is given, it takes the
 * updatedAt value.
 */
package com.gallabex.fuyin.scanner.workspace.ui

data class WorkspaceProjectItem(
    val id: String,
    val title: String,
    val description: String,
    val updatedAt: String,
    val pageCount: Int,
    val status: WorkspaceProjectStatus,
    val thumbnailPaths: List<String> = emptyList(),
    val progressHeadline: String? = null,
    val progressDetail: String? = null,
    val createdAt: String = updatedAt
)
