/*
 * Forwards the entered watermark text to the view model's setWatermarkText unchanged.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class SetWatermarkTextReference(
    private val viewModel: ScannerViewModel
) : (String) -> Unit {
    override fun invoke(text: String) { viewModel.setWatermarkText(text) }
}
