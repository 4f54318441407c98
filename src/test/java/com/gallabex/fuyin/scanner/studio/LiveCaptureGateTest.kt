/*
 * Checks that LiveCaptureGate issues one capture token per steady stretch of detected page. It is
 * fed LiveDocumentDetector results for synthetic frames at increasing times in milliseconds.
 */
package com.gallabex.fuyin.scanner.studio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class LiveCaptureGateTest {
    /** A 160 × 120 luma frame: a light, dotted page on a dark table, or darkness alone. */
    private fun frame(withPage: Boolean = true) = IntArray(160 * 120) { i ->
        val x = i % 160
        val y = i / 160
        when {
            !withPage -> 20
            x !in 40 until 120 || y !in 30 until 90 -> 40
            x % 4 == 0 && y % 4 == 0 -> 100
            else -> 220
        }
    }

    @Test
    fun firesOncePerSteadyStretchAndReArmsAfterThePageIsLost() {
        val gate = LiveCaptureGate()
        // Passing the same frame as both current and previous frame means no motion.
        val page = LiveDocumentDetector.inspect(frame(), 160, 120, frame())
        assertNotNull(page.document)
        val dark = LiveDocumentDetector.inspect(frame(withPage = false), 160, 120, frame(withPage = false))

        assertEquals("请稳住手机", gate.evaluate(page, 0).message)
        assertEquals("画面清晰，请保持稳定", gate.evaluate(page, 100).message)
        // At 1200 ms the token is still 0, and it becomes 1 by 1800 ms.
        assertEquals(0L, gate.evaluate(page, 1200).captureToken)
        val ready = gate.evaluate(page, 1800)
        assertEquals("已就绪，可以拍摄" to 1L, ready.message to ready.captureToken)
        // The token stays 1 while the page stays steady, so it fires only once.
        assertEquals(1L, gate.evaluate(page, 2400).captureToken)

        // A dark frame loses the page and re-arms the gate. The steady run restarting at 2600 ms
        // yields token 2 by 3800 ms.
        assertEquals("光线偏暗，请补光或移动到明亮处", gate.evaluate(dark, 2500).message)
        gate.evaluate(page, 2600)
        gate.evaluate(page, 2700)
        assertEquals(2L, gate.evaluate(page, 3800).captureToken)
    }
}
