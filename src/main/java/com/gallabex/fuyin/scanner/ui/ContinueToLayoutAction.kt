/*
 * Forwards a no-argument tap to the view model's continueToLayout step.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class ContinueToLayoutAction(
    private val viewModel: ScannerViewModel
) : () -> Unit {
    override fun invoke() { viewModel.continueToLayout() }
}
