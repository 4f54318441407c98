package com.gallabex.fuyin.scanner.pro.ui

import android.graphics.Bitmap
import com.gallabex.fuyin.scanner.pro.ocr.LocalOcrEngine
import com.gallabex.fuyin.scanner.pro.ocr.OcrDocument
import kotlin.io.use

// Runs local OCR on each bitmap in order and closes the engine afterwards.
internal class OcrRecognizeTask(private val inputBitmaps: List<Bitmap>) {
    suspend fun recognize(): OcrDocument {
        // use closes the engine even if a page throws; results keep the input bitmap order.
        return LocalOcrEngine().use { engine ->
            OcrDocument(inputBitmaps.map { bitmap -> engine.recognize(bitmap) })
        }
    }
}
