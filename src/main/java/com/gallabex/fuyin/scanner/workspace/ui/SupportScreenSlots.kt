/*
 * Composable lambdas shared by the support screens, each drawn wherever a caller invokes it inside
 * its own composition. LocalFirstBanner nests LocalFirstBadgeIcon inside a jade circle beside a
 * title and a body line. WatermarkEditorNotice pairs an info icon with one line of text.
 * CancelLabel is plain text for a button's RowScope slot. The lambdas hold no state of their own,
 * so they can be called in any order or more than once.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade

/**
 * Shared content of the support screens (export history, safety & privacy center, help center).
 * Being object vals, these lambdas are created once on first access, so every caller shares the
 * same instance.
 */
internal object SupportScreenSlots {
    // The badge glyph of the "本地处理优先" banner, white on the banner's jade circle.
    val LocalFirstBadgeIcon: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.VerifiedUser,
            contentDescription = null,
            tint = Color.White,
            modifier = Modifier.padding(10.dp).size(22.dp),
        )
    }

    /**
     * The banner's badge comes out 42dp across: the circle Surface wraps its content, and the
     * icon's 10dp padding on each side plus its 22dp size gives 10 + 22 + 10. Vertical centring
     * keeps that circle level with the two text lines.
     */
    val LocalFirstBanner: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Round badge whose content is LocalFirstBadgeIcon
            Surface(
                shape = CircleShape,
                color = jade,
                content = LocalFirstBadgeIcon
            )
            // The 14dp start padding is the only gap between the badge and the text. The column
            // takes the rest of the row's width, so both texts wrap inside it.
            Column(modifier = Modifier.padding(start = 14.dp)) {
                Text(
                    "\u672c\u5730\u5904\u7406\u4f18\u5148",
                    color = ink,
                    style = MaterialTheme.typography.titleMedium
                )
                // Set in inkMuted and bodyMedium, below the ink titleMedium line, so it reads as
                // secondary.
                Text(
                    "\u8bc1\u4ef6\u56fe\u7247\u9ed8\u8ba4\u5728\u8bbe\u5907\u7aef\u5b8c\u6210\u6821\u6b63\u3001\u6392\u7248\u548c\u6c34\u5370\uff1b\u53ea\u6709\u4f60\u4e3b\u52a8\u64cd\u4f5c\u65f6\u624d\u4f1a\u4fdd\u5b58\u3001\u5206\u4eab\u6216\u6253\u5370\u3002",
                    color = inkMuted,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }

    /**
     * Top alignment keeps the icon beside the first line when the text wraps to several lines.
     */
    val WatermarkEditorNotice: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.Top
        ) {
            // With a null contentDescription the icon adds nothing to accessibility, so only the
            // text is read.
            Icon(
                Icons.Outlined.Info,
                contentDescription = null,
                tint = jade
            )
            // The 9dp start padding sets the gap after the icon. The text is drawn in ink while
            // the icon is tinted jade.
            Text(
                "\u8bf7\u52ff\u906e\u4f4f\u4e8c\u7ef4\u7801\u6216\u8981\u6c42\u673a\u5668\u8bfb\u53d6\u7684\u533a\u57df\uff1b\u6b63\u5f0f\u63d0\u4ea4\u524d\u68c0\u67e5\u6c34\u5370\u4ecd\u53ef\u8fa8\u8ba4\u3002",
                modifier = Modifier.padding(start = 9.dp),
                color = ink,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

    /**
     * RowScope receiver matches the content slot of Material 3 buttons.
     */
    // Label of the cancel outlined button
    val CancelLabel: @Composable RowScope.() -> Unit = {
        Text("\u53d6\u6d88")
    }
}
