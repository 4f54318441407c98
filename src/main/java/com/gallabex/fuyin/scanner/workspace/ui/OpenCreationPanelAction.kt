/*
 * Sets the shared creation-panel flag to true when invoked as a no-argument callback.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.runtime.MutableState

internal class OpenCreationPanelAction(
    private val showCreationPanelState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCreationPanelState.value = true
    }
}
