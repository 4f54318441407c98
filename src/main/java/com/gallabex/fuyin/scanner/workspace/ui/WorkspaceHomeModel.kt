/*
 * Holds home state; default construction gives no draft, no projects, not loading and no error.
 */
package com.gallabex.fuyin.scanner.workspace.ui

data class WorkspaceHomeModel(
    val continueDraft: WorkspaceProjectItem? = null,
    val recentProjects: List<WorkspaceProjectItem> = emptyList(),
    val loading: Boolean = false,
    val errorMessage: String? = null
)
