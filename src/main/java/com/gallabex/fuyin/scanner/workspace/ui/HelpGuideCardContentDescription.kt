/*
 * Sets a guide card row's accessibility description to the guide title followed by a Chinese
 * expanded or collapsed marker, so a screen reader announces the title and its current state
 * together.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.runtime.Immutable
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

@Immutable
internal class HelpGuideCardContentDescription(
    private val guide: HelpGuideItem,
    private val expanded: Boolean,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = buildString {
            append(guide.title)
            append(if (expanded) "，已展开" else "，已收起")
        }
    }
}
