/*
 * Handles the outcome of a document-correction request for a confirmed crop by starting a
 * full-resolution correction of the same draft. Success and failure both claim the shared
 * correctionHandled flag first, so only the first outcome does any work. Each path that claims it
 * then releases the correction lease in a finally block.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.model.CaptureAsset
import com.gallabex.fuyin.scanner.processing.HuaweiDocumentCorrector

import java.util.concurrent.atomic.AtomicBoolean

internal class ConfirmCropCallback(
    private val correctionHandled: AtomicBoolean,
    private val source: android.graphics.Bitmap,
    private val model: ScannerViewModel,
    private val token: Long,
    private val draft: CaptureAsset,
    private val corners: com.gallabex.fuyin.scanner.processing.DocumentCorners,
    private val correctionLeaseReleased: AtomicBoolean,
    private val correctionLease: List<android.graphics.Bitmap>,
) : HuaweiDocumentCorrector.Callback<android.graphics.Bitmap> {
    override fun onSuccess(result: android.graphics.Bitmap) {
        // A duplicate or late outcome only frees its bitmap, and never when that bitmap is the
        // source itself.
        if (!correctionHandled.compareAndSet(false, true)) {
            if (result !== source) model.recycleSafely(result)
            return
        }
        try {
            // The returned bitmap is freed and not passed on, because the full-resolution step
            // works from the draft and corners instead.
            if (result !== source) model.recycleSafely(result)
            if (model.isActiveDraft(token, draft)) {
                model.createFullResolutionCorrection(
                    transientDraft = draft,
                    corners = corners,
                    token = token,
                )
            }
        } finally {
            ScannerViewModel.releaseCorrectionLease(
                correctionLeaseReleased = correctionLeaseReleased,
                model = model,
                correctionLease = correctionLease,
            )
        }
    }

    override fun onFailure(error: HuaweiDocumentCorrector.DocumentCorrectionException) {
        if (!correctionHandled.compareAndSet(false, true)) return
        try {
            if (model.isActiveDraft(token, draft)) {
                model.createFullResolutionCorrection(
                    transientDraft = draft.copy(warnings = (draft.warnings + "已使用本地高分辨率校正").distinct()),
                    corners = corners,
                    token = token,
                    fallbackMessage = error.message,
                )
            }
        } finally {
            ScannerViewModel.releaseCorrectionLease(
                correctionLeaseReleased = correctionLeaseReleased,
                model = model,
                correctionLease = correctionLease,
            )
        }
    }
}
