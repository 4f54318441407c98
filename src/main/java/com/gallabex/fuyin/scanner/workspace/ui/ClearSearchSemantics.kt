/*
 * Semantics block that gives the clear-search control the screen-reader description 清空搜索, meaning
 * clear search.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

private object ClearSearchSemantics : 
    (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = "清空搜索"
    }
}
