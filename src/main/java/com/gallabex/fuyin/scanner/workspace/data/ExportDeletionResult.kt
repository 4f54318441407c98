/*
 * Reports an export deletion's outcome; fileDeleted treats an already-missing archived file the
 * same as one just deleted.
 */
package com.gallabex.fuyin.scanner.workspace.data

data class ExportDeletionResult(
    val recordRemoved: Boolean,
    val fileDeletion: ArchivedFileDeletion?,
    val message: String,
) {
    val fileDeleted: Boolean
        get() = fileDeletion == ArchivedFileDeletion.DELETED ||
            fileDeletion == ArchivedFileDeletion.ALREADY_MISSING
}
