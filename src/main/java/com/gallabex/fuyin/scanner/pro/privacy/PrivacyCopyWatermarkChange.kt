/*
 * Builds a handler that swaps the watermark on the current plan and reports the new plan.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import androidx.compose.runtime.State

/**
 * Both States are read on each call, so the copy builds on the plan current at that moment.
 */
internal fun PrivacyCopyWatermarkChange(
    latestOnPlanChange: State<(PrivacyCopyPlan) -> Unit>,
    latestPlan: State<PrivacyCopyPlan>,
): (PrivacyWatermark) -> Unit = { watermark ->
    latestOnPlanChange.value(
        latestPlan.value.copy(watermark = watermark),
    )
}
