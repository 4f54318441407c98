/*
 * Callback that passes the chosen paper size to the scanner view model's setter.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.model.PaperSize

internal class PaperSizeSetter(private val viewModel: ScannerViewModel) : (PaperSize) -> Unit {
    override fun invoke(value: PaperSize) {
        viewModel.setPaperSize(value)
    }
}
