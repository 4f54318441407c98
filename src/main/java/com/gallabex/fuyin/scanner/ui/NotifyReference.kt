/*
 * Passes a message straight to the view model's notify as a function value.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class NotifyReference(
    private val viewModel: ScannerViewModel
) : (String) -> Unit {
    override fun invoke(message: String) { viewModel.notify(message) }
}
