/*
 * Callback that passes each message string unchanged to the scanner view model's notify.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class SaveNotifier(private val viewModel: ScannerViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.notify(value)
    }
}
