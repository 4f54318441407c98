/*
 * Runs on-device text recognition on a bitmap through the Huawei ML Kit and turns the result into
 * an OcrPage whose lines carry bounds normalized to the bitmap size. recognize builds a fresh
 * analyzer per call and bridges its listener callbacks into a suspending call. It closes the
 * analyzer on success, failure, a synchronous exception or cancellation, so close has nothing to
 * release.
 */
package com.gallabex.fuyin.scanner.pro.ocr

import android.graphics.Bitmap
import com.huawei.hms.mlsdk.MLAnalyzerFactory
import com.huawei.hms.mlsdk.common.MLFrame
import com.huawei.hms.mlsdk.text.MLLocalTextSetting
import com.huawei.hms.mlsdk.text.MLText
import java.io.Closeable
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class LocalOcrEngine : Closeable {
    override fun close() {
        // Each recognize call creates and closes its own analyzer; nothing to release here.
    }

    suspend fun recognize(bitmap: Bitmap): OcrPage {
        // Recycled or zero-sized bitmaps are rejected before any analyzer is made; zero sizes
        // would otherwise fail the positive-size check in NormalizedBounds.fromPixels.
        require(!bitmap.isRecycled && bitmap.width > 0 && bitmap.height > 0) { "图片无效，无法识别" }
        return suspendCancellableCoroutine { continuation ->
            val analyzer = try {
                MLAnalyzerFactory.getInstance().also { factory ->
                    factory.setStatisticsAllowed(false)
                }.getLocalTextAnalyzer(
                    MLLocalTextSetting.Factory()
                        .setLanguage("zh")
                        .setOCRMode(1)
                        .create()
                )
            } catch (throwable: Throwable) {
                continuation.resumeWith(Result.failure(throwable))
                // No analyzer exists yet, so this returns before the cancellation handler is
                // registered.
                return@suspendCancellableCoroutine
            }
            // Cancellation closes the analyzer, but a listener may still fire afterwards, which is
            // why every resume below checks isActive and every close is wrapped in runCatching.
            continuation.invokeOnCancellation {
                runCatching { analyzer.close() }
            }
            try {
                val task = analyzer.asyncAnalyseFrame(MLFrame.fromBitmap(bitmap))
                task.addOnSuccessListener { text ->
                    val lines = mutableListOf<MLText.TextLine>()
                    // Lines from all blocks are flattened in block order.
                    for (block in text.blocks) lines += block.contents
                    val page = OcrPage(
                        bitmap = bitmap,
                        text = text.stringValue.orEmpty(),
                        lines = lines.mapNotNull { line ->
                            val value = line.stringValue.orEmpty().trim()
                            val rect = line.border
                            // Lines that are blank after trimming or that lack a border are
                            // dropped rather than given empty bounds.
                            if (value.isEmpty() || rect == null) {
                                null
                            } else {
                                OcrLine(
                                    text = value,
                                    bounds = NormalizedBounds.from(rect, bitmap.width, bitmap.height),
                                    confidence = line.confidence,
                                )
                            }
                        },
                    )
                    runCatching { analyzer.close() }
                    if (continuation.isActive) continuation.resume(page)
                }.addOnFailureListener { exception ->
                    runCatching { analyzer.close() }
                    if (continuation.isActive) continuation.resumeWithException(exception)
                }
            } catch (throwable: Throwable) {
                runCatching { analyzer.close() }
                if (continuation.isActive) continuation.resumeWithException(throwable)
            }
        }
    }
}
