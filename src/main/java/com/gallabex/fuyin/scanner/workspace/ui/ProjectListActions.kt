/*
 * Bundles nine project-list callbacks as one value; rename takes two Strings, open, copy and
 * delete take one String each, and retry takes nothing.
 */
package com.gallabex.fuyin.scanner.workspace.ui

internal data class ProjectListActions(
    val onSearchQueryChange: (String) -> Unit,
    val onFilterChange: (WorkspaceProjectFilter) -> Unit,
    val onSortChange: (WorkspaceProjectSort) -> Unit,
    val onRetry: () -> Unit,
    val onCreateMaterial: (MaterialCreationMode) -> Unit,
    val onOpenProject: (String) -> Unit,
    val onRenameProject: (String, String) -> Unit,
    val onCopyProject: (String) -> Unit,
    val onDeleteProject: (String) -> Unit
)
