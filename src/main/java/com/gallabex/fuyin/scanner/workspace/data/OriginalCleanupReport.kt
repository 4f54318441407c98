/*
 * Reports deleted, skipped and failed files with the bytes freed. failedFiles and isComplete both
 * derive from failedPaths.
 */
package com.gallabex.fuyin.scanner.workspace.data

data class OriginalCleanupReport(
    val deletedFiles: Int,
    val freedBytes: Long,
    val skippedFiles: Int,
    val failedPaths: List<String>
) {
    val failedFiles: Int
        get() = failedPaths.size

    val isComplete: Boolean
        get() = failedPaths.isEmpty()
}
