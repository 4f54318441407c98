package com.gallabex.fuyin.scanner.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.jade

private class ShutterIndicator(
    private val capturing: Boolean,
    private val cameraReady: Boolean,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The spinner covers both capturing and a camera that is not ready; ShutterDescription
        // tells those apart for screen readers.
        if (capturing || !cameraReady) {
            CircularProgressIndicator(
                modifier = Modifier.size(34.dp),
                color = jade,
                strokeWidth = 3.dp,
            )
        } else {
            // The idle ring fills its parent, so it follows the button's size, unlike the fixed
            // 34.dp spinner.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .border(3.dp, Color(0xFF202422), CircleShape),
            )
        }
    }
}
