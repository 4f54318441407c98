package com.gallabex.fuyin.scanner.ui.screens

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

private object CaptureGuideBackLabel : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(properties: SemanticsPropertyReceiver) {
        // Screen readers announce this text as the back control's label.
        properties.contentDescription = "返回"
    }
}
