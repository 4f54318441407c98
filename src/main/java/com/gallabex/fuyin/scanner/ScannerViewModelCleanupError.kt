/*
 * Notifies a cleanup error, using fixed text when it has no localized message.
 */
package com.gallabex.fuyin.scanner

internal fun ScannerViewModel.showCleanupError(error: Throwable) {
    notify(error.localizedMessage ?: "项目原图清理失败")
}
