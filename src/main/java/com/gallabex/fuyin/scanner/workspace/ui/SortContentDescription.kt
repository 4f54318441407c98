/*
 * Semantics block that gives the sort control its accessibility description, for use in a
 * Modifier.semantics call.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

private object SortContentDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(invoke: SemanticsPropertyReceiver) {
        invoke.contentDescription = "项目排序"
    }
}
