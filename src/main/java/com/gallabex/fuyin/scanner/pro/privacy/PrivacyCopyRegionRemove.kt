/*
 * Builds a click handler that drops one region from the current plan and reports the result.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import androidx.compose.runtime.State

/**
 * Matches by id, so if the id is absent the list contents stay the same but the handler is still
 * called.
 */
internal fun PrivacyCopyRegionRemove(
    latestPlan: State<PrivacyCopyPlan>,
    latestOnPlanChange: State<(PrivacyCopyPlan) -> Unit>,
    region: RedactionRegion,
): () -> Unit = {
    val currentPlan = latestPlan.value
    val currentPlanChange = latestOnPlanChange.value
    currentPlanChange(
        currentPlan.copy(
            redactions = currentPlan.redactions.filterNot { it.id == region.id },
        ),
    )
}
