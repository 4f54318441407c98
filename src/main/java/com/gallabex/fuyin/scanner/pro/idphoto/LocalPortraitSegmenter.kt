/*
 * Wraps the ML Kit callback-based image segmentation in a suspend call that returns only the
 * portrait foreground. An analyzer is created for each call and stopped on success, failure,
 * thrown errors or cancellation. The continuation resumes at most once because every callback
 * checks it is still active.
 */
package com.gallabex.fuyin.scanner.pro.idphoto

import android.graphics.Bitmap
import com.huawei.hms.mlsdk.MLAnalyzerFactory
import com.huawei.hms.mlsdk.common.MLFrame
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class LocalPortraitSegmenter {
    suspend fun extractForeground(source: Bitmap): Bitmap {
        require(!source.isRecycled && source.width > 0 && source.height > 0) { "人像图片无效" }
        return suspendCancellableCoroutine { continuation ->
            val analyzer = try {
                // If the analyzer cannot be created, the error resumes the caller and the block
                // returns before any listener is attached.
                MLAnalyzerFactory.getInstance().apply { setStatisticsAllowed(false) }
                    .getImageSegmentationAnalyzer(
                        MLImageSegmentationSetting.Factory().setAnalyzerType(0).setExact(true).create()
                    )
            } catch (error: Throwable) { continuation.resumeWithException(error); return@suspendCancellableCoroutine }
            // Errors from stop() are swallowed here and in each path below so that they never
            // replace the real outcome.
            continuation.invokeOnCancellation { runCatching { analyzer.stop() } }
            try {
                analyzer.asyncAnalyseFrame(MLFrame.fromBitmap(source))
                    .addOnSuccessListener { result ->
                        val foreground = result.foreground?.copy(Bitmap.Config.ARGB_8888, false)
                        runCatching { analyzer.stop() }
                        // If the caller was cancelled in the meantime, nobody receives the copy,
                        // so it is recycled.
                        if (!continuation.isActive) foreground?.recycle()
                        else if (foreground == null) continuation.resumeWithException(IllegalStateException("未识别到完整人像，请更换正面半身照"))
                        else continuation.resume(foreground)
                    }
                    .addOnFailureListener { error ->
                        runCatching { analyzer.stop() }
                        if (continuation.isActive) continuation.resumeWithException(error)
                    }
            } catch (error: Throwable) {
                runCatching { analyzer.stop() }
                if (continuation.isActive) continuation.resumeWithException(error)
            }
        }
    }
}
