package com.gallabex.fuyin.scanner.ui

import android.content.Context
import com.gallabex.fuyin.scanner.ScannerViewModel
import java.io.File

/**
 * Shares the file fixed at construction, unlike ShareFileAction.
 */
internal class ShareExportAction(
    private val context: Context,
    private val file: File,
    private val viewModel: ScannerViewModel
) : () -> Unit {
    /**
     * Messages from shareFile are routed to viewModel.notify through ShareExportNotifier.
     */
    override fun invoke() { shareFile(context, file, ShareExportNotifier(viewModel)) }
}
