/*
 * Callback that passes the entered recipient text to the scanner view model.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class RecipientSetter(private val viewModel: ScannerViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.setRecipient(value)
    }
}
