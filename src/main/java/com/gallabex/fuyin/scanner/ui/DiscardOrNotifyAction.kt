/*
 * Handles a discard request: during an export it only posts a wait message through the view model,
 * and otherwise it shows the discard modal in the shared root slot.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.model.ScanUiState
import com.gallabex.fuyin.scanner.ui.components.AppModalState

internal class DiscardOrNotifyAction(
    private val viewModel: ScannerViewModel,
    private val state: State<ScanUiState>,
    private val rootModal: MutableState<AppModalState?>
) : () -> Unit {
    override fun invoke() {
        // The exporting flag is read when the action runs, so the choice follows the latest state.
        if (state.value.exporting) viewModel.notify("正在生成文件，请稍候")
        else rootModal.value = discardModal()
    }
}
