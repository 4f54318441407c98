/*
 * Outcome codes returned by ExportArchiveFiles.deleteArchivedFile for each way a deletion ends.
 */
package com.gallabex.fuyin.scanner.workspace.data

enum class ArchivedFileDeletion {
    DELETED,
    ALREADY_MISSING,
    OUTSIDE_EXPORT_DIRECTORY,
    FAILED,
}
