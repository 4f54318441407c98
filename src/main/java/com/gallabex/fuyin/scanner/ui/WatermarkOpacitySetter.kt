/*
 * Callback that passes a watermark opacity value unchanged to the scanner view model.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class WatermarkOpacitySetter(private val viewModel: ScannerViewModel) : (Float) -> Unit {
    override fun invoke(value: Float) {
        viewModel.setWatermarkOpacity(value)
    }
}
