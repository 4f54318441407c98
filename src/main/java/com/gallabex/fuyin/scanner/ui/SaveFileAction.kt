/*
 * Holds a file, five save launchers and three pending-state holders, so one no-argument call runs
 * saveFile with markCurrentExport fixed to true.
 */
package com.gallabex.fuyin.scanner.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.ScannerViewModel
import java.io.File

/**
 * The MutableState holders themselves are passed on rather than their values, so anything saveFile
 * sets is visible to other readers of that state.
 */
internal class SaveFileAction(
    private val file: File,
    private val viewModel: ScannerViewModel,
    private val savePdfLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val saveJpegLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val saveZipLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val saveJsonLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val saveImageLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val pendingSaveFile: MutableState<File?>,
    private val pendingSavedExportId: MutableState<String?>,
    private val pendingMarkCurrentExport: MutableState<Boolean>
) : () -> Unit {
    /**
     * Arguments follow saveFile's positional order. All launchers share one type, so swapping two
     * would still compile.
     */
    override fun invoke() { saveFile(viewModel, savePdfLauncher, saveJpegLauncher, saveZipLauncher, saveJsonLauncher, saveImageLauncher, pendingSaveFile, pendingSavedExportId, pendingMarkCurrentExport, file, markCurrentExport = true) }
}
