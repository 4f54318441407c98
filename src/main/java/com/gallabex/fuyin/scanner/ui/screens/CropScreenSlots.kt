/*
 * Defines reusable composable content blocks, each created once and shared from an object. The
 * RowScope blocks place an icon, a fixed gap and a text label in a row, so they need a Row-based
 * caller such as a button content slot.
 */
package com.gallabex.fuyin.scanner.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object CropScreenSlots {
    internal val lambda1: @Composable () -> Unit = {
    }

    internal val lambda2: @Composable RowScope.() -> Unit = {
    }

    internal val lambda3: @Composable () -> Unit = {
    }

    /**
     * The icon has no content description, so the text label beside it is what describes the
     * action.
     */
    internal val RetakeButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Rounded.Refresh,
            null,
            modifier = Modifier.size(19.dp),
        )
        Spacer(Modifier.width(7.dp))
        Text("重拍")
    }

    /**
     * Uses the same 19 dp icon and 7 dp gap as RetakeButtonContent, with a check icon instead.
     */
    internal val ConfirmCropButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Rounded.Check,
            null,
            modifier = Modifier.size(19.dp),
        )
        Spacer(Modifier.width(7.dp))
        Text("确认并校正")
    }
}
