/*
 * Commits the corrected full-resolution bitmap only while this token and draft are still active,
 * and signals the commit through a shared flag.
 */
package com.gallabex.fuyin.scanner

import android.graphics.Bitmap

import com.gallabex.fuyin.scanner.model.CaptureAsset

import kotlin.jvm.internal.Ref

internal fun ScannerViewModel.commitFullResolutionCorrection(
    token: Long,
    draft: CaptureAsset,
    created: Bitmap,
    fallbackMessage: String?,
    committed: Ref.BooleanRef,
) {
    if (isActiveDraft(token, draft)) {
        commitCorrectedSide(
            transientDraft = draft,
            corrected = created,
            fallbackMessage = fallbackMessage,
        )
        // Stays false when the draft went stale, so callers can tell nothing was committed.
        committed.element = true
    }
}
