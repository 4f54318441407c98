/*
 * Enumerates the three sort choices a project list can be ordered by.
 */
package com.gallabex.fuyin.scanner.workspace.ui

enum class WorkspaceProjectSort {
    UPDATED_DESCENDING,
    CREATED_DESCENDING,
    NAME_ASCENDING
}
