/*
 * Checks perspective correction and automatic corner detection against a synthetic photo: a dark
 * quadrilateral drawn at quad on a white 640 × 480 image. PerspectiveTransformer.transform is
 * called directly. The corrector's callback API is turned into a Result by await, which blocks up
 * to 30 s. assertAllDocument confirms a straightened page contains only document colour.
 */
package com.gallabex.fuyin.scanner.processing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentCorrectionTest {
    /**
     * Corners run top-left, top-right, bottom-right, bottom-left, clockwise on screen.
     */
    private val quad = DocumentCorners(PointF(100f, 80f), PointF(540f, 60f), PointF(560f, 420f), PointF(80f, 400f))

    /** A dark document on a white table, photographed at an angle. */
    private fun photo(): Bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.WHITE)
        val path = Path().apply {
            val points = quad.asList()
            moveTo(points[0].x, points[0].y)
            points.drop(1).forEach { lineTo(it.x, it.y) }
            close()
        }
        Canvas(this).drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF202830.toInt() })
    }

    /** Every sampled point of a corrected page shows the document, none the white table. */
    private fun assertAllDocument(bitmap: Bitmap) {
        // A 19 × 19 grid at twentieths keeps clear of the anti-aliased border. The document's red
        // is 0x20 and the table's is 0xFF, so 0x60 separates them.
        for (fx in 1..19) for (fy in 1..19) {
            val pixel = bitmap.getPixel(bitmap.width * fx / 20, bitmap.height * fy / 20)
            assertTrue("($fx, $fy) ${Integer.toHexString(pixel)}", Color.red(pixel) < 0x60)
        }
    }

    /**
     * outcome is set before countDown, so it is visible once latch.await returns true. A timeout
     * fails the assertion before outcome!! is read.
     */
    private fun <T> await(start: (HuaweiDocumentCorrector.Callback<T>) -> Unit): Result<T> {
        val latch = CountDownLatch(1)
        var outcome: Result<T>? = null
        start(object : HuaweiDocumentCorrector.Callback<T> {
            override fun onSuccess(result: T) = run { outcome = Result.success(result); latch.countDown() }
            override fun onFailure(error: HuaweiDocumentCorrector.DocumentCorrectionException) =
                run { outcome = Result.failure(error); latch.countDown() }
        })
        assertTrue(latch.await(30, TimeUnit.SECONDS))
        return outcome!!
    }

    @Test
    fun perspectiveCorrectionStraightensTheFourCornersAndRefusesCrossedOnes() {
        val corrected = PerspectiveTransformer.transform(photo(), quad)
        // The expected size matches the longer edge of each opposite pair, rounded: the bottom
        // edge is about 480.4 px and the right edge about 360.6 px.
        assertEquals(480 to 361, corrected.width to corrected.height)
        assertAllDocument(corrected)
        // Swapping the top-right and bottom-right corners makes two edges cross.
        val crossed = quad.copy(topRight = quad.bottomRight, bottomRight = quad.topRight)
        val error = assertThrows(IllegalArgumentException::class.java) { PerspectiveTransformer.transform(photo(), crossed) }
        assertEquals("文档四角顺序错误或边界发生交叉", error.message)
    }

    @Test
    fun correctorFindsTheCornersOfADarkQuadrilateralOnWhiteAndStraightensIt() {
        val result = await { HuaweiDocumentCorrector().detectAndCorrect(photo(), it) }.getOrThrow()
        // Detected corners must fall within 3 px of the drawn ones, in the same order.
        result.corners.asList().zip(quad.asList()).forEach { (found, drawn) ->
            assertEquals(drawn.x, found.x, 3f)
            assertEquals(drawn.y, found.y, 3f)
        }
        assertAllDocument(result.correctedPreview)

        // An all-white frame has no edges, so detection fails with the reason and message below.
        val blank = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val error = await { HuaweiDocumentCorrector().detect(blank, it) }.exceptionOrNull() as HuaweiDocumentCorrector.DocumentCorrectionException
        assertEquals(HuaweiDocumentCorrector.FailureReason.DETECTION_FAILED, error.reason)
        assertEquals("未识别到完整文档，请让四条边保持入镜", error.message)
    }
}
