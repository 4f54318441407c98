/*
 * A no-argument callback that asks the scanner view model to navigate back.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class NavigateBackAction(private val viewModel: ScannerViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.navigateBack()
    }
}
