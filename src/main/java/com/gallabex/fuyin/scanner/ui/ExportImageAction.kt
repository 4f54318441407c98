/*
 * A no-argument callback that asks the scanner view model to export an image.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class ExportImageAction(private val viewModel: ScannerViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.exportImage()
    }
}
