/*
 * Moves a page one place earlier, finding it by id in the current page list.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.State
import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.model.ScanUiState

internal class MovePageBackAction(
    private val state: State<ScanUiState>,
    private val viewModel: ScannerViewModel
) : (String) -> Unit {
    override fun invoke(id: String) {
        val index = state.value.pages.indexOfFirst { it.id == id }
        // index > 0 rules out both an unknown id (-1) and the first page; index 2 moves to 1.
        if (index > 0) viewModel.movePage(index, index - 1)
    }
}
