/*
 * Bundles the view model, five save launchers and three pending-state holders into a File callback
 * that forwards all of them, with the file, to the top-level saveFile function. Each launcher
 * takes a String input and yields a nullable Uri as its result. The MutableState holders are
 * shared with whoever built this object, so any value written into them outlives the invoke call.
 */
package com.gallabex.fuyin.scanner.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.ScannerViewModel
import java.io.File

internal class SaveFile(
    private val viewModel: ScannerViewModel,
    private val savePdfLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val saveJpegLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val saveZipLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val saveJsonLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val saveImageLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val pendingSaveFile: MutableState<File?>,
    private val pendingSavedExportId: MutableState<String?>,
    private val pendingMarkCurrentExport: MutableState<Boolean>
) : (File) -> Unit {
    override fun invoke(file: File) {
        saveFile(viewModel, savePdfLauncher, saveJpegLauncher, saveZipLauncher, saveJsonLauncher, saveImageLauncher, pendingSaveFile, pendingSavedExportId, pendingMarkCurrentExport, file)
    }
}
