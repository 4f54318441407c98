/*
 * Renders the watermark fields of a lazy list. The displayed watermark comes from the plan passed
 * at construction, while edits go through a remembered handler that holds the State-wrapped latest
 * plan and change callback.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/**
 * LazyListScope 内以普通类实现水印 item 内容。
 */
internal class PrivacyCopyEditorWatermarkItem(
    private val plan: PrivacyCopyPlan,
    private val latestOnPlanChange: State<(PrivacyCopyPlan) -> Unit>,
    private val latestPlan: State<PrivacyCopyPlan>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val watermark = plan.watermark
        // Remembered on the two State holders only, so the same handler instance is kept across
        // recompositions while those holders stay the same objects.
        val changeHandler =
            remember(
                latestOnPlanChange,
                latestPlan,
            ) {
                PrivacyCopyWatermarkChange(
                    latestOnPlanChange = latestOnPlanChange,
                    latestPlan = latestPlan,
                )
            }
        WatermarkFields(
            watermark = watermark,
            onChange = changeHandler,
        )
    }
}
