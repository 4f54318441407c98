/*
 * Sets the screen-reader description of the number toggle to the action a tap would perform.
 */
package com.gallabex.fuyin.scanner.pro.vault

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

private class VaultToggleNumberDescription(
    private val numberVisible: Boolean,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // This is the reverse of the state: a visible number is described as "hide".
        semantics.contentDescription = if (numberVisible) "隐藏证件号码" else "显示证件号码"
    }
}
