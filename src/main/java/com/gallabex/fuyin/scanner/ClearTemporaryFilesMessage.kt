package com.gallabex.fuyin.scanner

/**
 * Reports whether all temporary files were removed, or how many are left to retry.
 */
internal fun ScannerViewModel.showClearTemporaryFilesMessage(failures: Int) {
    // Only a count of exactly zero counts as success; any other count asks for a retry.
    notify(
        if (failures == 0) "临时文件已清理"
        else "有 $failures 个临时文件未能删除，请稍后重试",
    )
}
