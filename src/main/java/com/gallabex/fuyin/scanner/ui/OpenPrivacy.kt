/*
 * Wraps the top-level openPrivacy function, given the view model, as a no-argument callback.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class OpenPrivacy(
    private val viewModel: ScannerViewModel
) : () -> Unit {
    override fun invoke() {
        openPrivacy(viewModel)
    }
}
