package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.io.File

private class ProcessedFilesDisposable(
    private val processedFiles: SnapshotStateMap<String, File>,
    private val scope: DisposableEffectScope
) : DisposableEffectResult {
    // Removes the processed page files once the effect leaves composition; delete failures are ignored.
    override fun dispose() {
        // The map is not cleared here, so its entries still point at the deleted files afterwards.
        processedFiles.values.forEach { file ->
            runCatching { file.delete() }
        }
    }
}
