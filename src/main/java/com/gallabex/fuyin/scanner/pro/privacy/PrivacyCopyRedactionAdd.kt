/*
 * Builds the callback that appends a newly drawn region to the plan, reading both plan and handler
 * from State at call time.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import androidx.compose.runtime.State
import java.util.UUID

/**
 * Each region gets a random UUID id, so removal by id targets just that region.
 */
internal fun PrivacyCopyRedactionAdd(
    latestPlan: State<PrivacyCopyPlan>,
    latestOnPlanChange: State<(PrivacyCopyPlan) -> Unit>,
): (NormalizedRedactionRect) -> Unit = { bounds ->
    val currentPlan = latestPlan.value
    val currentPlanChange = latestOnPlanChange.value
    currentPlanChange(
        currentPlan.copy(
            redactions = currentPlan.redactions + RedactionRegion(
                id = UUID.randomUUID().toString(),
                bounds = bounds,
            ),
        ),
    )
}
