/*
 * Sealed export-history load state: Loading with a default message, Error carrying a message, or
 * Ready.
 */
package com.gallabex.fuyin.scanner.workspace.ui

internal sealed class ExportHistoryState {
    data class Loading(val message: String = "正在读取导出记录") : ExportHistoryState()

    data class Error(val message: String) : ExportHistoryState()

    object Ready : ExportHistoryState()
}
