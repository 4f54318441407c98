package com.gallabex.fuyin.scanner.ui

import android.content.Context
import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel

/**
 * Resolves the export file for id and hands it to printPdf, passing viewModel.notify (through a notifier) as its
 * callback.
 */
internal class PrintExportFile(
    private val context: Context,
    private val workspaceViewModel: WorkspaceViewModel,
    private val viewModel: ScannerViewModel
) : (String) -> Unit {
    override fun invoke(id: String) {
        printPdf(context, workspaceViewModel.exportFile(id), PrintResultNotifier(viewModel))
    }
}
