/*
 * Semantics block that gives the search control its accessibility description, usable wherever a
 * SemanticsPropertyReceiver lambda is accepted.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

private object SearchContentDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(invoke: SemanticsPropertyReceiver) {
        invoke.contentDescription = "搜索项目"
    }
}
