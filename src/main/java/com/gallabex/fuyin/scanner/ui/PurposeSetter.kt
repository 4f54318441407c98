/*
 * Callback that passes the entered purpose text to the scanner view model.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class PurposeSetter(private val viewModel: ScannerViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.setPurpose(value)
    }
}
