package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.jade

// Shared composable lambdas used by the privacy copy tool screen.
object PrivacyCopyToolSlots {

    // Card content
    internal val RecipientRiskNotice: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "隐私副本不能阻止接收方截图或转发，也不代表身份信息完全匿名。请只向明确、可信的接收方提供必要信息。",
            modifier = Modifier.padding(15.dp),
            color = jade,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    // ProActionButton content
    internal val StartRedactionLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "开始手动遮挡与水印",
        )
    }

    // ProActionButton content
    internal val SaveCopyLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "保存副本",
        )
    }

    // ProSecondaryButton content
    internal val ShareLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "分享",
        )
    }

    // ProSecondaryButton content
    internal val MakeAnotherCopyLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "继续制作副本",
        )
    }
}
