package com.gallabex.fuyin.scanner.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FlashOff
import androidx.compose.material.icons.outlined.FlashOn
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class TorchIcon(
    private val torchEnabled: Boolean,
    private val torchAvailable: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The icon carries no description of its own; a missing torch shows only as dimming to
        // 0.38 alpha.
        Icon(
            imageVector = if (torchEnabled) Icons.Outlined.FlashOn else Icons.Outlined.FlashOff,
            contentDescription = null,
            tint = if (torchAvailable) Color.White else Color.White.copy(alpha = 0.38f),
        )
    }
}
