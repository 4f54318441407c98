/*
 * Forwards the chosen ColorMode to the view model's setColorMode as a function value.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.model.ColorMode

internal class SetColorModeReference(
    private val viewModel: ScannerViewModel
) : (ColorMode) -> Unit {
    override fun invoke(mode: ColorMode) { viewModel.setColorMode(mode) }
}
