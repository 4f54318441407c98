/*
 * Passes the list of draft crop corner offsets to ScannerViewModel.updateDraftCorners.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.compose.ui.geometry.Offset
import com.gallabex.fuyin.scanner.ScannerViewModel

internal class UpdateDraftCornersRef(private val viewModel: ScannerViewModel) : (List<Offset>) -> Unit {
    override fun invoke(corners: List<Offset>) = viewModel.updateDraftCorners(corners)
}
