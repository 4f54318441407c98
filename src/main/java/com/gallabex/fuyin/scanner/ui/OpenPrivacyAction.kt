/*
 * Delegates to openPrivacy with the held view model on each invocation.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class OpenPrivacyAction(
    private val viewModel: ScannerViewModel
) : () -> Unit {
    override fun invoke() { openPrivacy(viewModel) }
}
