/*
 * Forwards a message to the view model's notify; SharePageAction uses it as its notifier.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class NotifyViewModelReference(
    private val viewModel: ScannerViewModel
) : (String) -> Unit {
    override fun invoke(message: String) { viewModel.notify(message) }
}
