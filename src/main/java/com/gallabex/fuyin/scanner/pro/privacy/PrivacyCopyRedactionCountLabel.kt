package com.gallabex.fuyin.scanner.pro.privacy

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.warning

/**
 * An empty list shows the warning colour and prompt; with three regions the text reads "已添加 3
 * 个遮挡区域" in ink.
 */
private fun PrivacyCopyRedactionCountLabel(plan: PrivacyCopyPlan): @Composable LazyItemScope.() -> Unit = {
    Text(
        text = if (plan.redactions.isEmpty()) "尚未添加遮挡区域" else "已添加 ${plan.redactions.size} 个遮挡区域",
        color = if (plan.redactions.isEmpty()) warning else ink,
        style = MaterialTheme.typography.titleMedium,
    )
}
