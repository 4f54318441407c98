/*
 * Holds the privacy-copy screen's fixed UI pieces as composable lambdas stored in one object, so
 * callers pass them directly as content slots instead of calling functions. Each lambda's receiver
 * matches where it goes: LazyItemScope for list items, RowScope for button labels, and no receiver
 * for plain content such as placeholders and icons. ManualReviewNoticeItem wraps
 * ManualReviewNotice in a tinted rounded Surface, which makes their declaration order matter. None
 * of the slots hold state or take parameters.
 */
@file:Suppress("ktlint:standard:property-naming")

package com.gallabex.fuyin.scanner.pro.privacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.WarningAmber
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
import com.gallabex.fuyin.scanner.ui.theme.warning

internal object PrivacyCopyScreenSlots {
    /**
     * The receiver type matches the content parameter of LazyListScope.item, so this value can be
     * passed to it as is.
     */
    val MarkAreasHeaderItem: @Composable (LazyItemScope.() -> Unit) = {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("框选不必要提供的信息", style = MaterialTheme.typography.titleMedium)
            Text("在图片上按住并拖动，框住要隐藏的信息，再检查遮挡边缘。", color = inkMuted, style = MaterialTheme.typography.bodyMedium)
        }
    }

    /**
     * Wraps CompactRiskNotice in a LazyItemScope lambda so it fits the same list item slot as the
     * other items.
     */
    val RiskNoticeItem: @Composable (LazyItemScope.() -> Unit) = { CompactRiskNotice() }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so this can be a
     * button's content.
     */
    val CheckAndPrepareLabel: @Composable (RowScope.() -> Unit) = { Text("检查并准备生成") }

    val SafetyChecklistTitleItem: @Composable (LazyItemScope.() -> Unit) = {
        Text("安全检查清单", style = MaterialTheme.typography.titleLarge)
    }

    val ManualReviewNotice: @Composable (() -> Unit) = {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            // The icon is centered against a single-line title; LocalProcessingNotice instead uses
            // top alignment because its text spans several lines.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // The icon is decorative, since contentDescription is null and the title next to
                // it carries the meaning.
                Icon(
                    imageVector = Icons.Rounded.WarningAmber,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = warning
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text("分享前请人工复核", color = ink, style = MaterialTheme.typography.titleMedium)
            }
            // This sentence is repeated word for word in LocalProcessingNotice, so a wording change must be
            // made in both places.
            Text("本功能在设备本地处理并重新编码副本，可降低被遮挡内容和原文件元数据的泄露风险，但不代表绝对安全。", color = ink, style = MaterialTheme.typography.bodyMedium)
            // The lambda parameter named warning shadows the imported warning color, so inside
            // this loop warning is the string, not the tint. An empty list renders no bullets.
            PrivacyCopyRiskCopy.LIMITATIONS.forEach { warning ->
                Text(
                    text = "• $warning",
                    color = inkMuted,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }

    /**
     * Properties initialize in declaration order, so ManualReviewNotice must stay above this line;
     * declared later, it would still be null when passed as the Surface content.
     */
    val ManualReviewNoticeItem: @Composable (LazyItemScope.() -> Unit) = {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = Color(0xFFFFF4E8),
            content = ManualReviewNotice
        )
    }

    /**
     * Same RowScope button-content shape as CheckAndPrepareLabel.
     */
    val BackToEditLabel: @Composable (RowScope.() -> Unit) = { Text("返回修改") }
    /**
     * Placeholders set no style, so they take whatever text style the hosting field supplies.
     */
    val RecipientPlaceholder: @Composable (() -> Unit) = { Text("接收方，例如：某某银行") }
    val PurposePlaceholder: @Composable (() -> Unit) = { Text("具体用途，例如：仅用于开户审核") }
    val ExpiryPlaceholder: @Composable (() -> Unit) = { Text("有效期，例如：2026-08-31") }
    /**
     * Has no content description, so it supplies no accessible label on its own.
     */
    val DeleteIcon: @Composable (() -> Unit) = {
        Icon(imageVector = Icons.Rounded.DeleteOutline, contentDescription = null, tint = warning)
    }
    /**
     * The icon size and spacing are 19dp and 9dp here, against 20dp and 8dp in ManualReviewNotice.
     */
    val LocalProcessingNotice: @Composable (() -> Unit) = {
        Row(modifier = Modifier.padding(14.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Icon(
                imageVector = Icons.Rounded.WarningAmber,
                contentDescription = null,
                modifier = Modifier.size(19.dp),
                tint = warning
            )
            Spacer(modifier = Modifier.width(9.dp))
            Text("本功能在设备本地处理并重新编码副本，可降低被遮挡内容和原文件元数据的泄露风险，但不代表绝对安全。", color = ink, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
