package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

/**
 * Receives open-file messages and passes each message string to viewModel.notify exactly as given.
 */
internal class OpenFileNotifier(
    private val viewModel: ScannerViewModel
) : (String) -> Unit {
    /**
     * Forwards the message unchanged to viewModel.notify.
     */
    override fun invoke(message: String) { viewModel.notify(message) }
}
