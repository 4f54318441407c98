/*
 * Wraps the shared saveFile helper as a one-argument callback for a cropped file. Construction
 * captures the view model, the five save launchers and the three pending-save states. Each call
 * passes all of them on, together with the file.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.ScannerViewModel
import java.io.File

internal class SaveCroppedFileLambda(
    private val viewModel: ScannerViewModel,
    private val savePdfLauncher: ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val saveJpegLauncher: ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val saveZipLauncher: ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val saveJsonLauncher: ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val saveImageLauncher: ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val pendingSaveFile: MutableState<File?>,
    private val pendingSavedExportId: MutableState<String?>,
    private val pendingMarkCurrentExport: MutableState<Boolean>
) : (File) -> Unit {
    /**
     * Unlike SaveFileRef, this call leaves out the export id argument, so saveFile gets only the
     * file.
     */
    override fun invoke(it: File) = saveFile(viewModel, savePdfLauncher, saveJpegLauncher, saveZipLauncher, saveJsonLauncher, saveImageLauncher, pendingSaveFile, pendingSavedExportId, pendingMarkCurrentExport, it)
}
