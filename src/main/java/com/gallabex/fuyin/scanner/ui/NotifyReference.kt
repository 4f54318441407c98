package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

/**
 * Same forwarding as NotifyViewModelReference: the message reaches viewModel.notify unchanged.
 */
private class NotifyReference(
    private val viewModel: ScannerViewModel
) : (String) -> Unit {
    override fun invoke(message: String) { viewModel.notify(message) }
}
