/*
 * Sets the shared split-confirmation flag to true when it is invoked as a click handler.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState

internal class ConfirmSplitAction(private val splitConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        splitConfirm.value = true
    }
}
