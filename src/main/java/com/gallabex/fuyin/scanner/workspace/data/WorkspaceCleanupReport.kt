/*
 * Counts deleted files and freed bytes. isComplete holds only when failedPaths is empty.
 */
package com.gallabex.fuyin.scanner.workspace.data

data class WorkspaceCleanupReport(
    val deletedFiles: Int,
    val freedBytes: Long,
    val failedPaths: List<String>
) {
    val isComplete: Boolean
        get() = failedPaths.isEmpty()
}
