/*
 * Semantics block that gives a page a Chinese accessibility description meaning "select this
 * page's label for output".
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

private class SelectPageDescription(
    private val page: MaterialSourcePage,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = "选择${page.label}用于输出"
    }
}
