/*
 * Builds one notification from a cleanup report: a success text with the deleted count, or, when
 * failedPaths is non-empty, also the number of files that failed.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.workspace.data.OriginalCleanupReport

internal fun ScannerViewModel.showCleanupReport(report: OriginalCleanupReport) {
    notify(
        if (report.failedPaths.isEmpty()) {
            "已清理 ${report.deletedFiles} 张项目原图，校正页和导出文件已保留"
        } else {
            "已清理 ${report.deletedFiles} 张原图，${report.failedPaths.size} 个文件未能删除"
        },
    )
}
