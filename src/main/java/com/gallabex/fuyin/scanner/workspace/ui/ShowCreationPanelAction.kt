/*
 * Callable that shows the creation panel by setting the shared MutableState flag to true.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.runtime.MutableState

private class ShowCreationPanelAction(
    private val showCreationPanel: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCreationPanel.value = true
    }
}
