/*
 * Wraps the view model's navigateBack as a no-argument callback object.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class NavigateBack(
    private val viewModel: ScannerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.navigateBack()
    }
}
