/*
 * Renders the editable preview and wires each drawn bound to a callback that appends a redaction
 * to the latest plan.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
private fun PrivacyCopyEditorImageItem(
    bitmap: Bitmap,
    plan: PrivacyCopyPlan,
    latestPlan: State<PrivacyCopyPlan>,
    latestOnPlanChange: State<(PrivacyCopyPlan) -> Unit>,
) {
    // Keyed on the State holders rather than their values, so the callback stays stable across
    // edits while reading current values.
    val onRegionAdded = remember(latestPlan, latestOnPlanChange) {
        PrivacyCopyRedactionAdd(latestPlan, latestOnPlanChange)
    }
    PrivacyImagePreview(
        bitmap = bitmap,
        plan = plan,
        onBoundsDrawn = onRegionAdded,
    )
}
