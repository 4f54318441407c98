/*
 * Groups the callbacks for workbench events into one value, so a caller can pass every handler
 * together; rename takes two String arguments.
 */
package com.gallabex.fuyin.scanner.workspace.ui

data class WorkbenchActions(
    val onCreateMaterial: (MaterialCreationMode) -> Unit,
    val onOpenProTools: () -> Unit,
    val onContinueDraft: (String) -> Unit,
    val onViewAllProjects: () -> Unit,
    val onOpenProject: (String) -> Unit,
    val onRenameProject: (String, String) -> Unit,
    val onCopyProject: (String) -> Unit,
    val onDeleteProject: (String) -> Unit,
    val onRetryHome: () -> Unit
)
