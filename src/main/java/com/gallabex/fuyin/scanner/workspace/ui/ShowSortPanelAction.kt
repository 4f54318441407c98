/*
 * Callable that shows the sort panel by setting its shared MutableState to true.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.runtime.MutableState

internal class ShowSortPanelAction(
    private val showSortPanel: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSortPanel.value = true
    }
}
