/*
 * Lists the two outcomes an export record's status can take.
 */
package com.gallabex.fuyin.scanner.workspace.ui

enum class WorkspaceExportStatus {
    READY,
    FAILED
}
