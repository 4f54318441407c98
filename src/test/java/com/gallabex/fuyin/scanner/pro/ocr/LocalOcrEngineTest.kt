/*
 * Renders a line of digits and checks that LocalOcrEngine reads it back as a single line, with its
 * box given as fractions of the page.
 */
package com.gallabex.fuyin.scanner.pro.ocr

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocalOcrEngineTest {
    @Test
    fun readsALineOfDigitsWithItsBox() = runBlocking {
        val page = Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            Canvas(this).drawText("20261216", 100f, 130f, Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 72f })
        }
        val result = LocalOcrEngine().recognize(page)
        assertEquals("20261216", result.text.trim())
        val line = result.lines.single()
        assertEquals("20261216", line.text)
        // The expected ranges follow from the drawing. Left is near 100 / 800 = 0.125. Bottom is
        // near the baseline at 130 / 200 = 0.65, since digits have no descenders. The top sits
        // about 72 px higher, inside 0.2 to 0.5.
        assertTrue("${line.bounds}", line.bounds.left in 0.08f..0.2f && line.bounds.top in 0.2f..0.5f && line.bounds.bottom in 0.6f..0.8f)
        assertTrue(line.confidence!! in 0.5f..1f)
    }
}
