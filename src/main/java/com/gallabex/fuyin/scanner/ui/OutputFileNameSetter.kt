/*
 * Callback that hands the typed output file name to the scanner view model.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class OutputFileNameSetter(private val viewModel: ScannerViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.setOutputFileName(value)
    }
}
