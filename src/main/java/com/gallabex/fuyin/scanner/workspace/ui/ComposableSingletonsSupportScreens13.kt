package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.jade

internal object ComposableSingletonsSupportScreens13 {
    /**
     * Top alignment keeps the icon beside the first line when the text wraps to several lines.
     */
    val lambda20: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A null contentDescription makes accessibility services skip this decorative icon;
            // the text carries the meaning.
            Icon(
                Icons.Outlined.Info,
                contentDescription = null,
                tint = jade
            )
            // Row gives no spacing here, so this padding sets the gap.
            Text(
                "\u8bf7\u52ff\u906e\u4f4f\u4e8c\u7ef4\u7801\u6216\u8981\u6c42\u673a\u5668\u8bfb\u53d6\u7684\u533a\u57df\uff1b\u6b63\u5f0f\u63d0\u4ea4\u524d\u68c0\u67e5\u6c34\u5370\u4ecd\u53ef\u8fa8\u8ba4\u3002",
                modifier = Modifier.padding(start = 9.dp),
                color = ink,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
