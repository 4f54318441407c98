/*
 * Applies the result of document-corner detection on one captured bitmap to the view model's
 * active draft. A shared AtomicBoolean lets only the first of onSuccess or onFailure act, and each
 * path releases the detection lease through ScannerViewModel.releaseDetectionLease with its own
 * flag before posting a state change to the main dispatcher. That change lands only if token and
 * draft are still active and the draft still holds this exact bitmap instance, and either outcome
 * clears analyzing.
 */
package com.gallabex.fuyin.scanner

import android.graphics.Bitmap

import androidx.lifecycle.viewModelScope

import com.gallabex.fuyin.scanner.model.CaptureAsset
import com.gallabex.fuyin.scanner.processing.DocumentCorners
import com.gallabex.fuyin.scanner.processing.HuaweiDocumentCorrector

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ScannerViewModelDocumentAnalysisCallback(
    private val detectionHandled: AtomicBoolean,
    private val viewModel: ScannerViewModel,
    private val bitmap: Bitmap,
    private val detectionLeaseReleased: AtomicBoolean,
    private val detectionLease: List<Bitmap>,
    private val token: Long,
    private val draft: CaptureAsset,
) : HuaweiDocumentCorrector.Callback<DocumentCorners> {
    override fun onSuccess(result: DocumentCorners) {
        // compareAndSet lets one callback through; any later call, or one arriving after the flag
        // was already set, returns without touching state or the lease.
        if (!detectionHandled.compareAndSet(false, true)) return
        // Normalization errors are captured in the Result here rather than thrown, and are handled
        // on the main dispatcher below.
        val normalized = runCatching { viewModel.toNormalized(result, bitmap) }
        ScannerViewModel.releaseDetectionLease(detectionLeaseReleased, viewModel, detectionLease)
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            val current = viewModel._state.value
            val currentDraft = current.activeDraft
            // Drop results that belong to a draft that has since been replaced.
            if (currentDraft == null || !viewModel.isActiveDraft(token, draft) || currentDraft.original !== bitmap) return@launch
            normalized.onSuccess { corners ->
                viewModel._state.value = current.copy(
                    activeDraft = currentDraft.copy(corners = corners),
                    analyzing = false,
                )
            }.onFailure { failure ->
                viewModel._state.value = current.copy(
                    activeDraft = currentDraft.copy(warnings = (currentDraft.warnings + "边界结果无效，可手动调整四角").distinct()),
                    analyzing = false,
                    message = failure.localizedMessage ?: "边界识别结果无效",
                )
            }
        }
    }

    override fun onFailure(error: HuaweiDocumentCorrector.DocumentCorrectionException) {
        if (!detectionHandled.compareAndSet(false, true)) return
        ScannerViewModel.releaseDetectionLease(detectionLeaseReleased, viewModel, detectionLease)
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            val current = viewModel._state.value
            val currentDraft = current.activeDraft
            if (currentDraft == null || !viewModel.isActiveDraft(token, draft) || currentDraft.original !== bitmap) return@launch
            viewModel._state.value = current.copy(
                activeDraft = currentDraft.copy(warnings = (currentDraft.warnings + "自动识别失败，可手动调整四角").distinct()),
                analyzing = false,
                message = error.message,
            )
        }
    }
}
