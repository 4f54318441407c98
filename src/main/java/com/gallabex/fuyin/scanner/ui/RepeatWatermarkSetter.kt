/*
 * Callback that passes the on/off choice for repeating the watermark to the scanner view model.
 */
package com.gallabex.fuyin.scanner.ui

import com.gallabex.fuyin.scanner.ScannerViewModel

internal class RepeatWatermarkSetter(private val viewModel: ScannerViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setRepeatWatermark(value)
    }
}
