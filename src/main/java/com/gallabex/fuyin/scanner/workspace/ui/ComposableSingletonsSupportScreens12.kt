package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade

/**
 * Being object vals, these lambdas are created once on first access, so every caller shares the
 * same instance.
 */
internal object ComposableSingletonsSupportScreens12 {
    /**
     * CenterVertically keeps the badge level with the middle of the text block, even when the body
     * wraps to several lines.
     */
    val lambda2: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Round badge whose content is the shared lambda-1 of the support screens
            Surface(
                shape = CircleShape,
                color = jade,
                content = ComposableSingletonsSupportScreens.lambda1
            )
            // The 14dp start padding spaces the text from the badge.
            Column(modifier = Modifier.padding(start = 14.dp)) {
                Text(
                    "\u672c\u5730\u5904\u7406\u4f18\u5148",
                    color = ink,
                    style = MaterialTheme.typography.titleMedium
                )
                // Muted ink marks the body as secondary to the title.
                Text(
                    "\u8bc1\u4ef6\u56fe\u7247\u9ed8\u8ba4\u5728\u8bbe\u5907\u7aef\u5b8c\u6210\u6821\u6b63\u3001\u6392\u7248\u548c\u6c34\u5370\uff1b\u53ea\u6709\u4f60\u4e3b\u52a8\u64cd\u4f5c\u65f6\u624d\u4f1a\u4fdd\u5b58\u3001\u5206\u4eab\u6216\u6253\u5370\u3002",
                    color = inkMuted,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
