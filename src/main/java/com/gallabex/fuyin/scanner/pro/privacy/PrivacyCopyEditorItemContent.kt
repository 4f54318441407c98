/*
 * Renders one redaction-region row of a lazy list: the element at the given index is cast to a
 * RedactionRegion and paired with a remembered delete handler, built from the latest plan and
 * plan-change callback. RedactionRegionRow then draws the row with that handler.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/**
 * LazyListScope 内以普通类实现遮挡区域 item 内容。
 */
internal class PrivacyCopyEditorItemContent(
    private val items: List<Any?>,
    private val latestPlan: State<PrivacyCopyPlan>,
    private val latestOnPlanChange: State<(PrivacyCopyPlan) -> Unit>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Every element of items must be a RedactionRegion; any other value, including null, makes
        // this cast throw.
        val region = items[index] as RedactionRegion
        // Keyed on both State holders and the region, so the handler survives recomposition but is
        // rebuilt when the row shows a different region.
        val onPlanChange =
            remember(
                latestPlan,
                latestOnPlanChange,
                region,
            ) {
                PrivacyCopyRegionRemove(
                    latestPlan = latestPlan,
                    latestOnPlanChange = latestOnPlanChange,
                    region = region,
                )
            }

        RedactionRegionRow(
            index = index,
            region = region,
            onDelete = onPlanChange,
        )
    }
}
