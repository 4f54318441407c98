/*
 * Marks a project as either still a draft or completed.
 */
package com.gallabex.fuyin.scanner.workspace.ui

enum class WorkspaceProjectStatus {
    DRAFT,
    COMPLETED
}
