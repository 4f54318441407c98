/*
 * A no-argument callback that starts a PDF export on the scanner view model.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class ExportPdfAction(private val viewModel: ScannerViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.exportPdf()
    }
}
