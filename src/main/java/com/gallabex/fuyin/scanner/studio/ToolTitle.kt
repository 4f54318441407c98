/*
 * Composable wrapper that shows the captured tool's title in a Text with default styling.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ToolTitle(
    private val tool: MaterialTool,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = tool.title,
        )
    }
}
