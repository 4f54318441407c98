/*
 * Adapts ScannerViewModel.notify to a callback that takes the message string.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class NotifyRef(private val viewModel: ScannerViewModel) : (String) -> Unit {
    override fun invoke(message: String) = viewModel.notify(message)
}
