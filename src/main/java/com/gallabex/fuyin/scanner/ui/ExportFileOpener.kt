/*
 * Implements a (String) -> Unit callback that opens the file belonging to the export with the
 * given id.
 */
package com.gallabex.fuyin.scanner.ui

import android.content.Context

import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel

internal class ExportFileOpener(
    private val context: Context,
    private val workspaceViewModel: WorkspaceViewModel,
    private val viewModel: ScannerViewModel
) : (String) -> Unit {
    override fun invoke(id: String) {
        // The file is looked up from the id on every call, and any message that openFile reports
        // goes to the scanner view model's notify.
        openFile(context, workspaceViewModel.exportFile(id), OpenFileNotifier(viewModel))
    }
}
