/*
 * Works like SaveCroppedFileLambda but as a two-argument callback. It takes the file and an export
 * id and forwards both to saveFile, together with the captured launchers and pending-save states.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.ScannerViewModel
import java.io.File

internal class SaveFileRef(
    private val viewModel: ScannerViewModel,
    private val savePdfLauncher: ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val saveJpegLauncher: ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val saveZipLauncher: ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val saveJsonLauncher: ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val saveImageLauncher: ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val pendingSaveFile: MutableState<File?>,
    private val pendingSavedExportId: MutableState<String?>,
    private val pendingMarkCurrentExport: MutableState<Boolean>
) : (File, String) -> Unit {
    /**
     * saveFile receives the caller's own MutableState objects, so any value it sets in them is
     * seen by the code that created them. The export id goes through unchanged.
     */
    override fun invoke(file: File, exportId: String) =
        saveFile(viewModel, savePdfLauncher, saveJpegLauncher, saveZipLauncher, saveJsonLauncher, saveImageLauncher, pendingSaveFile, pendingSavedExportId, pendingMarkCurrentExport, file, exportId)
}
