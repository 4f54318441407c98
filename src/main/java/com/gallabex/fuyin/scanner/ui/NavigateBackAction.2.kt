package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

/**
 * Back navigation delegated to the view model.
 */
private class NavigateBackAction(
    private val viewModel: ScannerViewModel
) : () -> Unit {
    /**
     * Any back-stack handling happens in navigateBack, not here.
     */
    override fun invoke() { viewModel.navigateBack() }
}
