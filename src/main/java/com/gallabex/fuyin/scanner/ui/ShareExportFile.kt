package com.gallabex.fuyin.scanner.ui

import android.content.Context
import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel

/**
 * Resolves the export file for id and hands it to shareFile, passing viewModel.notify (through a notifier) as its
 * callback.
 */
internal class ShareExportFile(
    private val context: Context,
    private val workspaceViewModel: WorkspaceViewModel,
    private val viewModel: ScannerViewModel
) : (String) -> Unit {
    override fun invoke(id: String) {
        shareFile(context, workspaceViewModel.exportFile(id), ShareResultNotifier(viewModel))
    }
}
