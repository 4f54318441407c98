/*
 * Merges quality warnings into the active draft, without duplicates, only while token and draft
 * are still active and the draft holds the same bitmap instance.
 */
package com.gallabex.fuyin.scanner

import android.graphics.Bitmap

import com.gallabex.fuyin.scanner.model.CaptureAsset

internal fun ScannerViewModel.applyQualityWarnings(token: Long, draft: CaptureAsset, bitmap: Bitmap, qualityWarnings: List<String>) {
    val current = _state.value
    val activeDraft = current.activeDraft ?: return
    if (!isActiveDraft(token, draft) || activeDraft.original !== bitmap) return
    _state.value = current.copy(activeDraft = activeDraft.copy(warnings = (activeDraft.warnings + qualityWarnings).distinct()))
}
