/*
 * Wraps navigateBack as a no-argument callback; invoke calls it immediately, as NavigateBack does.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class NavigateBackLater(
    private val viewModel: ScannerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.navigateBack()
    }
}
