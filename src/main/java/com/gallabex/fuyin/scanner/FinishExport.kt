/*
 * Completes an export by switching the scanner state to the success screen with the file path and
 * format.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.model.ExportFormat
import com.gallabex.fuyin.scanner.model.ScanScreen
import java.io.File

internal suspend fun ScannerViewModel.finishExport(
    token: Long,
    exportProjectId: String?,
    exportSession: Long,
    exportedFile: File,
    pdf: Boolean,
) {
    // Drops stale results: the token is not current, the project session changed, the screen is no
    // longer LAYOUT, or exporting is already cleared.
    if (!isCurrent(token) ||
        !(exportProjectId == null || isActiveProjectSession(exportProjectId, exportSession)) ||
        _state.value.screen != ScanScreen.LAYOUT || !_state.value.exporting
    ) {
        // When a result is dropped, only a project-less export file is deleted.
        if (exportProjectId == null) {
            exportedFile.delete()
        }
        return
    }
    _state.value = _state.value.copy(
        screen = ScanScreen.EXPORT_SUCCESS,
        exporting = false,
        exportedPath = exportedFile.absolutePath,
        exportedFormat = if (pdf) {
            ExportFormat.PDF
        } else {
            ExportFormat.PNG
        },
        message = "导出成功",
    )
}
