/*
 * Composable wrapper that draws the captured tool's icon vector, tinted jade, when invoked.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.gallabex.fuyin.scanner.ui.theme.jade

internal class ToolIcon(
    private val tool: MaterialTool,
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = icon(tool),
            contentDescription = null,
            tint = jade,
        )
    }
}
