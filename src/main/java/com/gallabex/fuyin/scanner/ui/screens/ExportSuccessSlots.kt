/*
 * Supplies fixed composable content, each block held once in an object and shared. The RowScope
 * blocks pair an outlined icon with a 7 dp gap and a text label, so they must run inside a
 * Row-based slot such as a button's content.
 */
package com.gallabex.fuyin.scanner.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.jade

object ExportSuccessSlots {
    /**
     * The 22 dp padding on every side enlarges the space the check mark takes up, and the tint
     * applies the theme's jade color.
     */
    internal val DoneIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Check,
            null,
            modifier = Modifier.padding(22.dp),
            tint = jade,
        )
    }

    /**
     * Modifier.size makes the spacer 7 dp in both directions, and in a row only its width
     * separates the icon from the label.
     */
    internal val ShareButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.Share, null)
        Spacer(Modifier.size(7.dp))
        Text("分享")
    }

    internal val PrintButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.Print, null)
        Spacer(Modifier.size(7.dp))
        Text("打印")
    }

    internal val ClearCacheButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.DeleteSweep, null)
        Spacer(Modifier.size(7.dp))
        Text("清理临时缓存")
    }

    /**
     * This block shows only text, with no icon, unlike the blocks above.
     */
    internal val BackHomeButtonContent: @Composable RowScope.() -> Unit = {
        Text("返回首页")
    }
}
