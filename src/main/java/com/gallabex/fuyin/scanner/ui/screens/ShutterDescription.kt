package com.gallabex.fuyin.scanner.ui.screens

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.stateDescription

private class ShutterDescription(
    private val capturing: Boolean,
    private val cameraReady: Boolean,
) : SemanticsPropertyReceiver.() -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = "拍摄"
        // capturing is checked first, so it wins even while cameraReady is false.
        receiver.stateDescription = when {
            capturing -> "正在拍摄"
            !cameraReady -> "相机正在启动"
            else -> "已就绪"
        }
    }
}
