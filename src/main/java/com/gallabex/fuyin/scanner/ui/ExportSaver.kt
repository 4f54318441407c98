/*
 * Bridges a (String) -> Unit save callback to saveFile and holds everything that call needs: both
 * view models, five activity-result launchers that each take a String and return a nullable Uri,
 * and three Compose state holders for the pending file, its export id and the mark-current-export
 * flag.
 */
package com.gallabex.fuyin.scanner.ui

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel

import java.io.File

internal class ExportSaver(
    private val workspaceViewModel: WorkspaceViewModel,
    private val viewModel: ScannerViewModel,
    private val savePdfLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val saveJpegLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val saveZipLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val saveJsonLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val saveImageLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val pendingSaveFile: MutableState<File?>,
    private val pendingSavedExportId: MutableState<String?>,
    private val pendingMarkCurrentExport: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(id: String) {
        // The export's file is looked up from the id on each call, and the id is passed along as
        // well, so saveFile gets both the file and the id it came from.
        saveFile(
            viewModel, savePdfLauncher, saveJpegLauncher, saveZipLauncher, saveJsonLauncher,
            saveImageLauncher, pendingSaveFile, pendingSavedExportId, pendingMarkCurrentExport,
            workspaceViewModel.exportFile(id), id
        )
    }
}
