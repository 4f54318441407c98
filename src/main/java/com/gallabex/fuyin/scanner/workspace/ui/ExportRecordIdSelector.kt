/*
 * Returns an export record's id, as a reusable function object.
 */
package com.gallabex.fuyin.scanner.workspace.ui

internal object ExportRecordIdSelector : (WorkspaceExportRecord) -> Any? {
    override fun invoke(it: WorkspaceExportRecord): Any? {
        return it.id
    }
}
