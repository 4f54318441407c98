/*
 * Wraps the view model's openExportHistory call as a no-argument callback object.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class OpenExportHistory(
    private val viewModel: ScannerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.openExportHistory()
    }
}
