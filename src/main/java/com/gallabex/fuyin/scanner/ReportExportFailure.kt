/*
 * For a still-current token, clears exporting and shows the error's message or a fixed fallback.
 */
package com.gallabex.fuyin.scanner

internal suspend fun ScannerViewModel.reportExportFailure(token: Long, error: Throwable) {
    if (isCurrent(token)) {
        _state.value = _state.value.copy(
            exporting = false,
            message = error.localizedMessage ?: "导出失败，请重试",
        )
    }
}
