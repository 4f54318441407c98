/*
 * Turns CameraX analysis frames into live capture guidance. Each accepted frame's luma is shrunk
 * and rotated upright into a small grid. That grid goes with the previous one to
 * LiveDocumentDetector.inspect, and the result is passed through a LiveCaptureGate whose status is
 * posted to onStatus on mainExecutor. Clearing active stops new analysis and suppresses any status
 * posted after that.
 */
package com.gallabex.fuyin.scanner.studio

import android.os.SystemClock
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import java.util.concurrent.Executor
import kotlin.math.max

class CameraGuidanceAnalyzer(
    private val mainExecutor: Executor,
    private val onStatus: (LiveCaptureStatus) -> Unit
) : ImageAnalysis.Analyzer {
    @Volatile var active = true
    private var previous: IntArray? = null
    private val gate = LiveCaptureGate()
    private var lastAt = 0L

    override fun analyze(image: ImageProxy) {
        try {
            val now = SystemClock.elapsedRealtime()
            // Frames within 240 ms of the last analysed one are skipped. The return still reaches
            // finally, so the frame is closed.
            if (!active || now - lastAt < 240L) return
            lastAt = now
            val rotation = image.imageInfo.rotationDegrees
            val target = 160
            // The longer side scales to 160. A 1920×1080 frame gives factor 12 and a 160×90 grid,
            // stored as 90 wide by 160 tall at rotation 90 or 270.
            val factor = max(image.width, image.height).toFloat() / target
            val displayWidth = (image.width / factor).toInt().coerceAtLeast(8)
            val displayHeight = (image.height / factor).toInt().coerceAtLeast(8)
            val width = if (rotation % 180 == 0) displayWidth else displayHeight
            val height = if (rotation % 180 == 0) displayHeight else displayWidth
            val plane = image.planes[0]
            val buffer = plane.buffer
            val luma = IntArray(width * height)
            // Downsample the luma plane and rotate it upright.
            for (y in 0 until displayHeight) {
                for (x in 0 until displayWidth) {
                    val sourceX = (x * factor).toInt().coerceAtMost(image.width - 1)
                    val sourceY = (y * factor).toInt().coerceAtMost(image.height - 1)
                    val targetX = when (rotation) {
                        90 -> displayHeight - 1 - y
                        180 -> displayWidth - 1 - x
                        270 -> y
                        else -> x
                    }
                    val targetY = when (rotation) {
                        90 -> x
                        180 -> displayHeight - 1 - y
                        270 -> displayWidth - 1 - x
                        else -> y
                    }
                    luma[targetY * width + targetX] = buffer.get(sourceY * plane.rowStride + sourceX * plane.pixelStride).toInt() and 0xff
                }
            }
            val quality = LiveDocumentDetector.inspect(luma, width, height, previous)
            // The next inspect call receives this grid, and the first call receives null.
            previous = luma
            val status = gate.evaluate(quality, now)
            mainExecutor.execute { if (active) onStatus(status) }
        } catch (e: Exception) {
            mainExecutor.execute {
                if (active) onStatus(LiveCaptureStatus("实时检测暂不可用，可以手动拍摄"))
            }
        } finally {
            // CameraX delivers no further frames until each ImageProxy is closed, so the close
            // runs on every path.
            image.close()
        }
    }
}
