/*
 * Callback that passes the chosen export quality to the scanner view model, so UI controls can
 * take it as a plain function value.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.model.ExportQuality

internal class ExportQualitySetter(private val viewModel: ScannerViewModel) : (ExportQuality) -> Unit {
    override fun invoke(value: ExportQuality) {
        viewModel.setExportQuality(value)
    }
}
