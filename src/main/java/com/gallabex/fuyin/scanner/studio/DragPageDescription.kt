/*
 * Semantics block that gives a draggable page a Chinese accessibility description: long-press and
 * drag that page's label to reorder it.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal class DragPageDescription(
    private val page: MaterialSourcePage,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = "长按拖动${page.label}排序"
    }
}
