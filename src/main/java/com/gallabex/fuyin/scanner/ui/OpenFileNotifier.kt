package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

/**
 * Passes the message string to viewModel.notify exactly as given.
 */
private class OpenFileNotifier(private val viewModel: ScannerViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.notify(value)
    }
}
