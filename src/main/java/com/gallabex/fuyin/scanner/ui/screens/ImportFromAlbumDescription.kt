package com.gallabex.fuyin.scanner.ui.screens

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * Holds no state, so this one object serves every node that uses it.
 */
private object ImportFromAlbumDescription : SemanticsPropertyReceiver.() -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = "从相册导入"
    }
}
