/*
 * Runs LocalPortraitSegmenter on two synthetic images: a flat light-blue backdrop with a brown
 * disc, and the backdrop alone.
 */
package com.gallabex.fuyin.scanner.pro.idphoto

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocalPortraitSegmenterTest {
    private val backdrop = Color.rgb(200, 220, 240)

    @Test
    fun cutsTheSubjectOutOfAPlainBackdropOrSaysThereIsNone() = runBlocking {
        val portrait = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply {
            eraseColor(backdrop)
            // The disc is centred at y 300 with radius 120, so it runs past the bottom row at 399,
            // as a bust would.
            Canvas(this).drawCircle(150f, 300f, 120f, Paint().apply { color = Color.rgb(90, 60, 40) })
        }
        val foreground = LocalPortraitSegmenter().extractForeground(portrait)
        // The backdrop must become fully transparent, while the subject keeps its exact colour,
        // including on the bottom row.
        assertEquals(Color.TRANSPARENT, foreground.getPixel(10, 10))
        assertEquals(Color.rgb(90, 60, 40), foreground.getPixel(150, 300))
        assertEquals(Color.rgb(90, 60, 40), foreground.getPixel(150, 399))

        val empty = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(backdrop) }
        // extractForeground suspends, so a nested runBlocking is needed inside the assertThrows
        // lambda. A bare backdrop must be refused with this message.
        val error = assertThrows(IllegalStateException::class.java) { runBlocking { LocalPortraitSegmenter().extractForeground(empty) } }
        assertEquals("未识别到完整人像，请更换正面半身照", error.message)
    }
}
