/*
 * Posts the error's localized message, or a fixed fallback text when it has none, but only if the
 * given project session is still active.
 */
package com.gallabex.fuyin.scanner

internal class ExportSavedNotice(
    private val model: ScannerViewModel,
    private val projectId: String,
    private val session: Long,
    private val error: Throwable
) {
    suspend operator fun invoke() {
        if (model.isActiveProjectSession(projectId, session)) {
            model.notify(error.localizedMessage ?: "文件已保存，但保存状态未能更新")
        }
    }
}
