/*
 * Read-only preview, because a null onBoundsDrawn supplies no callback for drawing new redaction
 * regions.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import android.graphics.Bitmap
import androidx.compose.runtime.Composable

@Composable
private fun PrivacyCopyConfirmationImageItem(bitmap: Bitmap, plan: PrivacyCopyPlan) {
    PrivacyImagePreview(bitmap = bitmap, plan = plan, onBoundsDrawn = null)
}
