package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Shared content of the support screens (export history, safety & privacy center, help center).
 */
internal object ComposableSingletonsSupportScreens {
    // The badge glyph of the "本地处理优先" banner, white on the banner's jade circle.
    val lambda1: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.VerifiedUser,
            contentDescription = null,
            tint = Color.White,
            modifier = Modifier.padding(10.dp).size(22.dp),
        )
    }
}
