/*
 * Wraps the view model's openFeedback call as a no-argument callback object.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class OpenFeedback(
    private val viewModel: ScannerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.openFeedback()
    }
}
