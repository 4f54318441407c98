/*
 * Wraps the view model's openHelpCenter call as a no-argument callback object.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class OpenHelpCenter(
    private val viewModel: ScannerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.openHelpCenter()
    }
}
