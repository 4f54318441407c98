/*
 * Holds ready-made composable slot lambdas for the batch overview screen, each kept as a single
 * value in this object. The receiver type decides where a slot can be placed: a plain slot, a
 * lazy-list item needing LazyItemScope, or button-style content needing RowScope.
 */
package com.gallabex.fuyin.scanner.pro.batch

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shared composable content used by the batch overview screen. */
object BatchOverviewSlots {
    /**
     * A null contentDescription leaves the 17.dp check icon without a spoken label, so any meaning
     * comes from the surrounding content.
     */
    internal val SelectedCheckIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Check,
            contentDescription = null,
            modifier = Modifier.size(17.dp),
        )
    }

    /**
     * Needs a LazyItemScope receiver, so it fills a lazy-list item rather than a free-standing
     * spot.
     */
    internal val NoPagesInFilterItem: @Composable LazyItemScope.() -> Unit = {
        BatchMessageCard(
            "当前筛选下没有页面",
            "切换状态筛选即可查看其他页面。",
        )
    }

    /**
     * The 8.dp spacer keeps the icon and label apart within the row.
     */
    internal val GeneratePackageButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Description,
            contentDescription = null,
        )
        Spacer(Modifier.width(8.dp))
        Text(text = "生成整包清单")
    }

    /**
     * Text only, with no icon, unlike the generate-package content.
     */
    internal val RetryFailedPagesLabel: @Composable RowScope.() -> Unit = {
        Text(text = "仅重试失败页")
    }

    internal val RetryLabel: @Composable RowScope.() -> Unit = {
        Text(text = "重试")
    }
}
