package com.gallabex.fuyin.scanner.ui.screens

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

private class TorchDescription(
    private val torchAvailable: Boolean,
    private val torchEnabled: Boolean,
) : SemanticsPropertyReceiver.() -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // Unavailability is tested first, so torchEnabled is ignored when there is no torch.
        receiver.contentDescription = when {
            !torchAvailable -> "此设备不支持补光灯"
            torchEnabled -> "关闭补光灯"
            else -> "打开补光灯"
        }
    }
}
