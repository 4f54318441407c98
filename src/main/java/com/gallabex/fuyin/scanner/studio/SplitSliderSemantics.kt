/*
 * Gives the split slider a content description naming the divider-line position, so screen readers
 * announce what the slider adjusts.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object SplitSliderSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = "分割线位置"
    }
}
