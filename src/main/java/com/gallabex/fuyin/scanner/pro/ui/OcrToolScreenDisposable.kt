package com.gallabex.fuyin.scanner.pro.ui

import android.graphics.Bitmap
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import java.util.concurrent.atomic.AtomicBoolean

// Marks the OCR screen as disposed and recycles the page bitmaps, unless a running task still uses them.
internal class OcrToolScreenDisposable(
    private val disposed: AtomicBoolean,
    private val bitmapsInUse: AtomicBoolean,
    private val latestBitmaps: State<List<Bitmap>>
) : DisposableEffectResult {
    override fun dispose() {
        // The flag is set even when recycling is skipped, so disposal is always recorded.
        disposed.set(true)
        // While a task still holds the bitmaps, recycling here would free pixels it is reading, so
        // they are left alone.
        if (!bitmapsInUse.get()) {
            latestBitmaps.value.forEach { bitmap ->
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
        }
    }
}
