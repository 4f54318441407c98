/*
 * Sets a screen-reader description that states whether a document number is currently visible.
 */
package com.gallabex.fuyin.scanner.pro.vault

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

private class VaultNumberStatusDescription(
    private val numberVisible: Boolean,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // The text reports the current state, number shown or number hidden, and not an action to
        // take.
        semantics.contentDescription = if (numberVisible) "证件号码已显示" else "证件号码已隐藏"
    }
}
