/*
 * Wraps the HMS ML Kit document skew analyzer so it can find a document's four corners in a
 * bitmap, flatten the document, or do both on one frame, and reports each outcome through a
 * Callback. Each public call builds a PreparedImage, wraps its bitmap in an MLFrame and opens a
 * one-shot AnalyzerSession. It then runs detection and/or correction asynchronously. The
 * PreparedImage is the source scaled into the 320–1920 range and padded with white. Corners are
 * converted between source and prepared coordinates and checked with
 * PerspectiveTransformer.validate. Once a session exists, every outcome passes through
 * completeSuccess or completeFailure, where only the first one stops the analyzer, frees the owned
 * bitmap and reaches the callback.
 */
package com.gallabex.fuyin.scanner.processing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.os.Build
import android.util.Log
import com.huawei.hms.mlsdk.common.MLFrame
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzer
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzerFactory
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionAnalyzerSetting
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewCorrectionCoordinateInput
import com.huawei.hms.mlsdk.dsc.MLDocumentSkewDetectResult
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt

/**
 * 华为 ML Kit 文档矫正封装。
 *
 * 提供独立的检测与校正接口，以及在同一分析帧上先检测再校正的组合接口。
 */
class HuaweiDocumentCorrector {
    /**
     * TAG is also used by AnalyzerSession when stopping the analyzer fails.
     */
    private companion object {
        const val TAG = "HuaweiDocCorrector"
        // 分析图宽高的下限与上限。
        const val MIN_SDK_SIZE = 320
        const val MAX_SDK_SIZE = 1920
    }

    /**
     * corners are in source-bitmap coordinates, while correctedPreview is the SDK output computed
     * from the prepared (scaled and padded) frame, not from the full-size source.
     */
    data class CorrectionResult(
        val corners: DocumentCorners,
        val correctedPreview: Bitmap
    )

    /**
     * The methods in this class call back at most once per request: early failures return right
     * after calling back, and later ones are gated by AnalyzerSession.finish().
     */
    interface Callback<T> {
        fun onSuccess(result: T)
        fun onFailure(error: DocumentCorrectionException)
    }

    enum class FailureReason {
        INVALID_BITMAP,
        INVALID_CORNERS,
        ANALYZER_CREATION_FAILED,
        DETECTION_FAILED,
        CORRECTION_FAILED,
        EMPTY_RESULT
    }

    /**
     * sdkResultCode is set only when the SDK returned a non-zero result code; exceptions thrown by
     * the SDK are passed as cause instead.
     */
    class DocumentCorrectionException(
        val reason: FailureReason,
        message: String,
        cause: Throwable? = null,
        val sdkResultCode: Int? = null
    ) : Exception(message, cause)

    /**
     * Detected corners are mapped back to source coordinates before validation, so a caller can
     * feed them straight into correct().
     */
    fun detect(source: Bitmap, callback: Callback<DocumentCorners>) {
        val prepared = prepareOrFail(source, callback) ?: return
        val frame = createFrameOrFail(prepared, callback) ?: return
        val session = createSessionOrFail(prepared, callback) ?: return

        detectPrepared(
            session = session,
            frame = frame,
            onSuccess = { sdkCorners ->
                val corners = prepared.toOriginal(sdkCorners)
                val invalidReason = PerspectiveTransformer.validate(source, corners)
                if (invalidReason == null) {
                    completeSuccess(session, prepared, callback, corners)
                } else {
                    completeFailure(
                        session,
                        prepared,
                        callback,
                        DocumentCorrectionException(FailureReason.INVALID_CORNERS, invalidReason)
                    )
                }
            },
            onFailure = { error -> completeFailure(session, prepared, callback, error) }
        )
    }

    /**
     * Corners are validated against the source first, so bad input fails before any bitmap, frame
     * or analyzer is created.
     */
    fun correct(
        source: Bitmap,
        corners: DocumentCorners,
        callback: Callback<Bitmap>
    ) {
        val invalidReason = PerspectiveTransformer.validate(source, corners)
        if (invalidReason != null) {
            callback.onFailure(
                DocumentCorrectionException(FailureReason.INVALID_CORNERS, invalidReason)
            )
            return
        }

        val prepared = prepareOrFail(source, callback) ?: return
        val frame = createFrameOrFail(prepared, callback) ?: return
        val session = createSessionOrFail(prepared, callback) ?: return

        // The frame holds the prepared bitmap, so the caller's source-space corners must be moved
        // into prepared space with toPrepared.
        correctPrepared(
            session = session,
            frame = frame,
            preparedCorners = prepared.toPrepared(corners),
            onSuccess = { preview -> completeSuccess(session, prepared, callback, preview) },
            onFailure = { error -> completeFailure(session, prepared, callback, error) }
        )
    }

    /**
     * 先检测四角，再用同一分析帧和检测到的四角执行校正。
     */
    fun detectAndCorrect(source: Bitmap, callback: Callback<CorrectionResult>) {
        val prepared = prepareOrFail(source, callback) ?: return
        val frame = createFrameOrFail(prepared, callback) ?: return
        val session = createSessionOrFail(prepared, callback) ?: return

        // Correction below reuses sdkCorners, which are already in prepared space, instead of
        // round-tripping the clamped source corners through toPrepared.
        detectPrepared(
            session = session,
            frame = frame,
            onSuccess = { sdkCorners ->
                val corners = prepared.toOriginal(sdkCorners)
                val invalidReason = PerspectiveTransformer.validate(source, corners)
                if (invalidReason != null) {
                    completeFailure(
                        session,
                        prepared,
                        callback,
                        DocumentCorrectionException(FailureReason.INVALID_CORNERS, invalidReason)
                    )
                    // Leaves only the success lambda; the session is already finished, so no
                    // correction starts.
                    return@detectPrepared
                }

                correctPrepared(
                    session = session,
                    frame = frame,
                    preparedCorners = sdkCorners,
                    onSuccess = { preview ->
                        completeSuccess(
                            session,
                            prepared,
                            callback,
                            CorrectionResult(corners, preview)
                        )
                    },
                    onFailure = { error -> completeFailure(session, prepared, callback, error) }
                )
            },
            onFailure = { error -> completeFailure(session, prepared, callback, error) }
        )
    }

    private fun detectPrepared(
        session: AnalyzerSession,
        frame: MLFrame,
        onSuccess: (DocumentCorners) -> Unit,
        onFailure: (DocumentCorrectionException) -> Unit
    ) {
        try {
            // Results that arrive after the session has finished are ignored, so a late listener
            // cannot call back twice or touch a stopped analyzer.
            session.analyzer.asyncDocumentSkewDetect(frame).addOnSuccessListener { result ->
                if (session.isFinished) return@addOnSuccessListener
                if (result == null) {
                    onFailure(
                        DocumentCorrectionException(
                            FailureReason.EMPTY_RESULT,
                            "华为文档检测未返回结果"
                        )
                    )
                    return@addOnSuccessListener
                }
                if (result.resultCode != 0) {
                    onFailure(
                        DocumentCorrectionException(
                            FailureReason.DETECTION_FAILED,
                            detectionMessage(result.resultCode),
                            sdkResultCode = result.resultCode
                        )
                    )
                    return@addOnSuccessListener
                }
                // The runCatching also covers onSuccess, so an exception from validation, starting
                // the correction or the caller's callback becomes an EMPTY_RESULT failure; if the
                // session is already finished, completeFailure drops it.
                runCatching { onSuccess(toCorners(result)) }
                    .onFailure {
                        onFailure(
                            DocumentCorrectionException(
                                FailureReason.EMPTY_RESULT,
                                "华为文档检测返回了无效的四角坐标",
                                it
                            )
                        )
                    }
            }.addOnFailureListener { throwable ->
                if (!session.isFinished) {
                    onFailure(
                        DocumentCorrectionException(
                            FailureReason.DETECTION_FAILED,
                            "文档边缘识别失败，请保持四条边完整入镜后重试",
                            throwable
                        )
                    )
                }
            }
        } catch (throwable: Throwable) {
            // Reached only when starting the task throws synchronously; asynchronous errors go
            // through the failure listener above.
            onFailure(
                DocumentCorrectionException(
                    FailureReason.DETECTION_FAILED,
                    "无法启动文档边缘识别",
                    throwable
                )
            )
        }
    }

    private fun correctPrepared(
        session: AnalyzerSession,
        frame: MLFrame,
        preparedCorners: DocumentCorners,
        onSuccess: (Bitmap) -> Unit,
        onFailure: (DocumentCorrectionException) -> Unit
    ) {
        try {
            // The SDK takes integer pixels, so a prepared-space corner at (141.6, 0.4) is sent as
            // (142, 0).
            val coordinates = preparedCorners.asList().map {
                // 坐标输入为整数像素，这里四舍五入取整。
                Point(it.x.roundToInt(), it.y.roundToInt())
            }
            val coordinateInput = MLDocumentSkewCorrectionCoordinateInput(coordinates)

            session.analyzer.asyncDocumentSkewCorrect(frame, coordinateInput).addOnSuccessListener { result ->
                if (session.isFinished) return@addOnSuccessListener
                if (result == null) {
                    onFailure(
                        DocumentCorrectionException(
                            FailureReason.EMPTY_RESULT,
                            "华为文档校正未返回结果"
                        )
                    )
                    return@addOnSuccessListener
                }
                if (result.resultCode != 0) {
                    onFailure(
                        DocumentCorrectionException(
                            FailureReason.CORRECTION_FAILED,
                            "文档校正失败，请调整四角后重试",
                            sdkResultCode = result.resultCode
                        )
                    )
                    return@addOnSuccessListener
                }
                // A zero result code with no bitmap is still treated as a failure.
                val preview = result.corrected
                if (preview == null) {
                    onFailure(
                        DocumentCorrectionException(
                            FailureReason.EMPTY_RESULT,
                            "华为文档校正未生成预览图"
                        )
                    )
                } else {
                    onSuccess(preview)
                }
            }.addOnFailureListener { throwable ->
                if (!session.isFinished) {
                    onFailure(
                        DocumentCorrectionException(
                            FailureReason.CORRECTION_FAILED,
                            "文档校正失败，请调整四角后重试",
                            throwable
                        )
                    )
                }
            }
        } catch (throwable: Throwable) {
            onFailure(
                DocumentCorrectionException(
                    FailureReason.CORRECTION_FAILED,
                    "无法启动文档校正",
                    throwable
                )
            )
        }
    }

    /**
     * Corners are passed in the order left-top, right-top, right-bottom, left-bottom.
     */
    private fun toCorners(detectResult: MLDocumentSkewDetectResult): DocumentCorners =
        DocumentCorners(
            detectResult.leftTopPosition.toPointF(),
            detectResult.rightTopPosition.toPointF(),
            detectResult.rightBottomPosition.toPointF(),
            detectResult.leftBottomPosition.toPointF()
        )

    private fun Point.toPointF(): PointF = PointF(x.toFloat(), y.toFloat())

    /**
     * Codes 1 and 3 get specific user messages; any other non-zero code is shown with its number.
     */
    private fun detectionMessage(resultCode: Int): String = when (resultCode) {
        1 -> "未识别到完整文档，请让四条边保持入镜"
        3 -> "图片数据不可用，请重新拍摄或选择其他图片"
        else -> "文档边缘识别失败（错误码 $resultCode）"
    }

    /**
     * Each of these OrFail helpers returns null after reporting the failure, so callers can stop
     * with ?: return. They are generic in T so they work with any Callback type.
     */
    private fun <T> prepareOrFail(
        source: Bitmap,
        callback: Callback<T>
    ): PreparedImage? =
        runCatching { PreparedImage.create(source) }.getOrElse { throwable ->
            callback.onFailure(
                DocumentCorrectionException(
                    FailureReason.INVALID_BITMAP,
                    "图片不可用或无法创建检测图",
                    throwable
                )
            )
            null
        }

    /**
     * Public methods create the frame before the session, so a failure here must close the
     * prepared image itself.
     */
    private fun <T> createSessionOrFail(
        prepared: PreparedImage,
        callback: Callback<T>
    ): AnalyzerSession? =
        runCatching {
            val setting = MLDocumentSkewCorrectionAnalyzerSetting.Factory().create()
            val analyzer = MLDocumentSkewCorrectionAnalyzerFactory.getInstance()
                .getDocumentSkewCorrectionAnalyzer(setting)
            AnalyzerSession(analyzer)
        }.getOrElse { throwable ->
            prepared.close()
            callback.onFailure(
                DocumentCorrectionException(
                    FailureReason.ANALYZER_CREATION_FAILED,
                    "无法创建华为文档校正分析器",
                    throwable
                )
            )
            null
        }

    /**
     * MLFrame reads prepared.bitmap, which stays alive until completeSuccess or completeFailure
     * closes it.
     */
    private fun <T> createFrameOrFail(
        prepared: PreparedImage,
        callback: Callback<T>
    ): MLFrame? =
        runCatching { MLFrame.fromBitmap(prepared.bitmap) }.getOrElse { throwable ->
            prepared.close()
            callback.onFailure(
                DocumentCorrectionException(
                    FailureReason.INVALID_BITMAP,
                    "无法读取图片数据",
                    throwable
                )
            )
            null
        }

    /**
     * finish() returns false when another outcome already won, so a duplicate result is dropped.
     * The prepared image is closed before the caller sees the result.
     */
    private fun <T> completeSuccess(
        session: AnalyzerSession,
        prepared: PreparedImage,
        callback: Callback<T>,
        result: T
    ) {
        if (!session.finish()) return
        prepared.close()
        callback.onSuccess(result)
    }

    private fun <T> completeFailure(
        session: AnalyzerSession,
        prepared: PreparedImage,
        callback: Callback<T>,
        error: DocumentCorrectionException
    ) {
        if (!session.finish()) return
        prepared.close()
        callback.onFailure(error)
    }

    /** 封装一个一次性华为分析器，确保 SDK 资源只在成功或失败后释放一次。 */
    private class AnalyzerSession(
        val analyzer: MLDocumentSkewCorrectionAnalyzer
    ) {
        /**
         * Shared by the SDK listeners and the caller's thread, so the finished flag is atomic.
         */
        private val finished = AtomicBoolean(false)

        val isFinished: Boolean get() = finished.get()

        /**
         * compareAndSet lets exactly one caller stop the analyzer; a stop() error is only logged,
         * so the winning outcome still reaches the callback.
         */
        fun finish(): Boolean {
            if (!finished.compareAndSet(false, true)) return false
            try {
                analyzer.stop()
            } catch (exception: Exception) {
                Log.w(TAG, "Failed to stop Huawei document analyzer", exception)
            }
            return true
        }
    }

    /**
     * Maps between source coordinates and the analysis bitmap: prepared = source × scale + offset.
     * ownsBitmap is false only when the source itself is used.
     */
    private class PreparedImage(
        val bitmap: Bitmap,
        private val ownsBitmap: Boolean,
        private val scaleX: Float,
        private val scaleY: Float,
        private val offsetX: Float,
        private val offsetY: Float,
        private val sourceWidth: Int,
        private val sourceHeight: Int
    ) {
        /**
         * Example: a 100×5000 source becomes 38×1920 padded to 320×1920 with offsetX 141 and
         * scaleX 0.38. A detected x of 200 gives (200 − 141) / 0.38 ≈ 155.3, which is clamped to
         * 99.
         */
        fun toOriginal(corners: DocumentCorners): DocumentCorners = corners.map { point ->
            PointF(
                ((point.x - offsetX) / scaleX).coerceIn(0f, sourceWidth - 1f),
                ((point.y - offsetY) / scaleY).coerceIn(0f, sourceHeight - 1f)
            )
        }

        /**
         * This is the inverse of toOriginal, clamped to the prepared bitmap so rounded SDK
         * coordinates stay inside the frame.
         */
        fun toPrepared(corners: DocumentCorners): DocumentCorners = corners.map { point ->
            PointF(
                (point.x * scaleX + offsetX).coerceIn(0f, bitmap.width - 1f),
                (point.y * scaleY + offsetY).coerceIn(0f, bitmap.height - 1f)
            )
        }

        /**
         * Recycles only a bitmap this class allocated, never the caller's source.
         */
        fun close() {
            if (ownsBitmap && !bitmap.isRecycled) bitmap.recycle()
        }

        companion object {
            /**
             * Throws IllegalArgumentException on a recycled or empty source; prepareOrFail turns
             * that into INVALID_BITMAP.
             */
            fun create(source: Bitmap): PreparedImage {
                require(!source.isRecycled) { "Source bitmap has been recycled" }
                require(source.width > 0 && source.height > 0) { "Source bitmap has invalid dimensions" }

                val sourceWidth = source.width
                val sourceHeight = source.height
                // requiredScale brings the shorter side up to 320 and maximumScale brings the
                // longer side down to 1920. Example: for 4000×3000, required ≈ 0.107 and maximum =
                // 0.48, so the scale is 0.48 and the result is 1920×1440.
                val requiredScale = maxOf(
                    MIN_SDK_SIZE.toFloat() / sourceWidth,
                    MIN_SDK_SIZE.toFloat() / sourceHeight
                )
                val maximumScale = minOf(
                    MAX_SDK_SIZE.toFloat() / sourceWidth,
                    MAX_SDK_SIZE.toFloat() / sourceHeight
                )
                // Example: 200×100 needs 3.2 to reach 320 high and allows up to 9.6, giving
                // 640×320. For 100×5000, required 3.2 exceeds maximum 0.384, so the width shrinks
                // to 38 and is padded instead.
                val scale = if (requiredScale <= maximumScale) {
                    // 尽量保持原尺寸，只在超出上下限时缩放。
                    1f.coerceIn(requiredScale, maximumScale)
                } else {
                    // 极端长图无法同时满足最小尺寸和最大尺寸时，按最长边限制到 1920。
                    maximumScale
                }

                // Rounding can move a side by one pixel, so it is clamped to the 1..1920 range.
                val scaledWidth = (sourceWidth * scale).roundToInt().coerceIn(1, MAX_SDK_SIZE)
                val scaledHeight = (sourceHeight * scale).roundToInt().coerceIn(1, MAX_SDK_SIZE)
                // A side left under 320 is padded up to 320 and the image is centered, leaving
                // half the gap on each side.
                val paddedWidth = maxOf(MIN_SDK_SIZE, scaledWidth)
                val paddedHeight = maxOf(MIN_SDK_SIZE, scaledHeight)
                val offsetX = (paddedWidth - scaledWidth) / 2f
                val offsetY = (paddedHeight - scaledHeight) / 2f

                val hardwareBitmap = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    source.config == Bitmap.Config.HARDWARE
                // The source is used as-is only when no scaling or padding is needed and it is not
                // a HARDWARE bitmap.
                if (
                    paddedWidth == sourceWidth &&
                    paddedHeight == sourceHeight &&
                    offsetX == 0f &&
                    offsetY == 0f &&
                    !hardwareBitmap
                ) {
                    return PreparedImage(
                        bitmap = source,
                        ownsBitmap = false,
                        scaleX = 1f,
                        scaleY = 1f,
                        offsetX = 0f,
                        offsetY = 0f,
                        sourceWidth = sourceWidth,
                        sourceHeight = sourceHeight
                    )
                }

                // A software canvas cannot draw a HARDWARE bitmap, so it is first copied to memory.
                val drawSource = if (hardwareBitmap) {
                    source.copy(Bitmap.Config.ARGB_8888, false)
                } else {
                    source
                }
                val prepared = Bitmap.createBitmap(
                    paddedWidth,
                    paddedHeight,
                    Bitmap.Config.ARGB_8888
                )
                // Padding is filled with white and the scaled source is drawn into the centered
                // rectangle with bitmap filtering.
                Canvas(prepared).apply {
                    drawColor(Color.WHITE)
                    drawBitmap(
                        drawSource,
                        null,
                        RectF(offsetX, offsetY, offsetX + scaledWidth, offsetY + scaledHeight),
                        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                    )
                }
                // The temporary software copy of a HARDWARE source is no longer needed once it has
                // been drawn.
                if (drawSource !== source) drawSource.recycle()
                // Scales come from the rounded sizes, not from scale, so the coordinate mapping
                // matches the pixels actually drawn.
                return PreparedImage(
                    bitmap = prepared,
                    ownsBitmap = true,
                    scaleX = scaledWidth.toFloat() / sourceWidth,
                    scaleY = scaledHeight.toFloat() / sourceHeight,
                    offsetX = offsetX,
                    offsetY = offsetY,
                    sourceWidth = sourceWidth,
                    sourceHeight = sourceHeight
                )
            }
        }
    }
}
