/*
 * A (String) -> Unit that forwards each message string unchanged to viewModel.notify.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class ProjectDetailNotifier(
    private val viewModel: ScannerViewModel
) : (String) -> Unit {
    override fun invoke(message: String) { viewModel.notify(message) }
}
