/*
 * Forwards the chosen LayoutDirection to the view model's setLayoutDirection as a function value.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.model.LayoutDirection

internal class SetLayoutDirectionReference(
    private val viewModel: ScannerViewModel
) : (LayoutDirection) -> Unit {
    override fun invoke(direction: LayoutDirection) { viewModel.setLayoutDirection(direction) }
}
