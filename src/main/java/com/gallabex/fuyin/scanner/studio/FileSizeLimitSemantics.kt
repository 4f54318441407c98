/*
 * Sets a fixed content description on a node, so accessibility services announce it as the file
 * size limit.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object FileSizeLimitSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = "文件大小上限"
    }
}
