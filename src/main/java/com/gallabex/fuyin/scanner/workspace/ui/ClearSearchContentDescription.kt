/*
 * Reusable semantics block that gives the clear-search control its accessibility description, for
 * use wherever a SemanticsPropertyReceiver lambda is expected.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

private object ClearSearchContentDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(invoke: SemanticsPropertyReceiver) {
        invoke.contentDescription = "清空搜索"
    }
}
