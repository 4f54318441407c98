/*
 * Warps the draft's original bitmap to the given corners and commits the result to the state on
 * Dispatchers.Main; on failure, if the draft is still active, it clears analyzing and shows the
 * error or a fixed fallback.
 */
package com.gallabex.fuyin.scanner

import android.graphics.Bitmap
import com.gallabex.fuyin.scanner.model.CaptureAsset
import com.gallabex.fuyin.scanner.processing.DocumentCorners
import com.gallabex.fuyin.scanner.processing.PerspectiveTransformer
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ScannerViewModel.runFullResolutionCorrection(
    draft: CaptureAsset,
    corners: DocumentCorners,
    sourceLease: List<Bitmap>,
    token: Long,
    fallbackMessage: String?,
) {
    var corrected: Bitmap? = null
    // Set on the main thread once the corrected bitmap has been taken over by the state.
    val installed = Ref.BooleanRef()
    try {
        corrected = PerspectiveTransformer.transform(draft.original, corners)
        withContext(Dispatchers.Main) {
            commitFullResolutionCorrection(token, draft, corrected, fallbackMessage, installed)
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: Throwable) {
        withContext(Dispatchers.Main) {
            if (isActiveDraft(token, draft)) {
                _state.value = _state.value.copy(
                    analyzing = false,
                    message = error.localizedMessage ?: "文档校正失败，请调整四角",
                )
            }
        }
    } finally {
        // The corrected bitmap is recycled only if the commit did not take it over; the source
        // lease is released on every path.
        if (corrected != null && !installed.element) {
            recycleSafely(corrected)
        }
        releaseBitmapLease(sourceLease)
    }
}
