/*
 * Draws a dimmed full-screen overlay with a spinner, a loading message and a cancel button over
 * the page behind it.
 */
package com.gallabex.fuyin.scanner.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.paper

/**
 * Full-screen scrim shown while a project loads. It swallows taps on the page behind; the only
 * way out is onCancel.
 */
@Composable
fun WorkspaceLoadingOverlay(onCancel: () -> Unit) {
    // The 40% black fill covers the screen; the clickable with no indication and an empty handler
    // consumes taps without a ripple.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.40f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {}),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Spinner, message and cancel are centred as a group with 16dp between them.
        CircularProgressIndicator(color = jade)
        Text("正在加载项目…", color = paper, style = MaterialTheme.typography.bodyLarge)
        // Cancel is the only control that reacts; it calls onCancel.
        TextButton(onClick = onCancel) { Text("取消", color = paper) }
    }
}
