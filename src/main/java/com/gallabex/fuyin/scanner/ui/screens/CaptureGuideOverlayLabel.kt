package com.gallabex.fuyin.scanner.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The text depends only on autoCapture, fixed at construction, so a new instance is needed when
 * the flag changes.
 */
private class CaptureGuideOverlayLabel(
    private val autoCapture: Boolean,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            text = if (autoCapture) "自动拍摄已开启 · 点此关闭" else "开启稳定后自动拍摄",
            color = Color.White,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
