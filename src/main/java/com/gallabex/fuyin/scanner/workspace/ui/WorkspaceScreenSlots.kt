/*
 * Holds ready-made Compose slot lambdas that workspace screens pass into lazy lists, row-content
 * slots and icon slots, so each use shares one stored instance instead of building a new lambda.
 * The receiver type sets where each fits: LazyItemScope ones become list items, RowScope ones fill
 * row content, and plain ones render standalone icons. None keeps state, so they can be used in
 * any order.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.inkDanger
import com.gallabex.fuyin.scanner.ui.theme.inkMuted
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeDark

// Shared stateless composable lambdas used by the workspace screens.
object WorkspaceScreenSlots {
    @JvmField
    val RemainingDaysHintItem: @Composable LazyItemScope.() -> Unit = {
        WorkspaceInlineEmpty(
            title = "如果这里的剩余天数异常",
            message = "确认商品、场景、评分和行业信息是否被识别正确。",
        )
    }

    /**
     * Empty-state list item for when no unfinished draft is waiting to be resumed.
     */
    @JvmField
    val NoDraftItem: @Composable LazyItemScope.() -> Unit = {
        WorkspaceInlineEmpty(
            title = "没有待继续的草稿",
            message = "新建材料后，未完成的步骤会自动保留在这里。",
        )
    }

    /**
     * Empty-state list item for when no recent project exists yet.
     */
    @JvmField
    val NoRecentProjectsItem: @Composable LazyItemScope.() -> Unit = {
        WorkspaceInlineEmpty(
            title = "还没有最近项目",
            message = "完成第一份材料后，可以在首页快速打开。",
        )
    }

    /**
     * A null contentDescription marks the document icon as decorative for accessibility services.
     * The 14 dp padding is applied inside whatever slot holds the icon.
     */
    @JvmField
    val ProjectIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Description, contentDescription = null, modifier = Modifier.padding(14.dp), tint = jadeDark)
    }

    @JvmField
    val lambda_5: @Composable () -> Unit = { }

    @JvmField
    val lambda_6: @Composable () -> Unit = { }

    @JvmField
    val lambda_7: @Composable () -> Unit = { }

    @JvmField
    val lambda_8: @Composable () -> Unit = { }

    @JvmField
    val lambda_9: @Composable () -> Unit = { }

    /**
     * The danger colour and W900 weight set the delete action apart from the plainer cancel and
     * confirm labels below.
     */
    @JvmField
    val DeleteLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "删除",
            color = inkDanger,
            fontWeight = FontWeight.W900,
        )
    }

    @JvmField
    val CancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消",
        )
    }

    @JvmField
    val ConfirmDeleteLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "确认删除",
        )
    }

    /**
     * The muted close icon is also decorative, with no content description.
     */
    @JvmField
    val CloseIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Close, contentDescription = null, tint = inkMuted)
    }

    /**
     * The retry label uses the jade accent colour rather than the danger tint.
     */
    @JvmField
    val RetryLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "重试",
            color = jade,
        )
    }
}
