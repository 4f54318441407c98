/*
 * Exposes the view model's addPage call as a plain no-argument function value.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class AddPageAction(
    private val viewModel: ScannerViewModel
) : () -> Unit {
    override fun invoke() { viewModel.addPage() }
}
