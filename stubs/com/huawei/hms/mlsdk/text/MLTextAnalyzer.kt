// Stand-in for HMS ML Kit (not served by any registry here): hands the frame to Tesseract (Debian
// packages tesseract-ocr and tesseract-ocr-chi-sim), run as a process on a PNG of the frame, and
// reads its TSV output back into lines with boxes and confidences.
package com.huawei.hms.mlsdk.text

import android.graphics.Bitmap
import android.graphics.Rect
import com.huawei.hmf.tasks.Task
import com.huawei.hms.mlsdk.common.MLFrame
import java.io.File
import java.io.IOException

class MLTextAnalyzer internal constructor(private val setting: MLLocalTextSetting) {
    @Volatile
    private var closed = false

    fun asyncAnalyseFrame(frame: MLFrame): Task<MLText> {
        check(!closed) { "Text analyzer is closed" }
        return Task.run { recognize(frame.bitmap) }
    }

    fun close() {
        closed = true
    }

    private fun recognize(bitmap: Bitmap): MLText {
        // java.io.tmpdir is the app's cache directory on a device.
        val image = File.createTempFile("ml_frame_", ".png")
        val errors = File.createTempFile("ml_frame_", ".log")
        try {
            image.outputStream().use { check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) { "Frame cannot be encoded" } }
            val languages = if (setting.language == "zh") "chi_sim+eng" else "eng"
            val process = ProcessBuilder("tesseract", image.path, "stdout", "-l", languages, "tsv")
                .redirectError(errors)
                .start()
            val tsv = process.inputStream.bufferedReader().use { it.readText() }
            if (process.waitFor() != 0) throw IOException("Tesseract failed: ${errors.readText().trim()}")
            return parse(tsv)
        } finally {
            image.delete()
            errors.delete()
        }
    }

    /** Word rows (level 5) are grouped into lines by block, paragraph and line number. */
    private fun parse(tsv: String): MLText {
        val words = tsv.lineSequence().drop(1).map { it.split('\t') }
            .filter { it.size >= 12 && it[0] == "5" && it[11].isNotBlank() }
            .toList()
        val blocks = words.groupBy { it[2] }.values.map { blockWords ->
            MLText.Block(blockWords.groupBy { it.subList(3, 5) }.values.map { line ->
                val boxes = line.map { Rect(it[6].toInt(), it[7].toInt(), it[6].toInt() + it[8].toInt(), it[7].toInt() + it[9].toInt()) }
                MLText.TextLine(
                    stringValue = join(line.map { it[11].trim() }),
                    border = Rect(boxes.minOf { it.left }, boxes.minOf { it.top }, boxes.maxOf { it.right }, boxes.maxOf { it.bottom }),
                    confidence = line.map { it[10].toFloat() }.average().toFloat() / 100f,
                )
            })
        }
        return MLText(blocks)
    }

    /** Words are spaced apart, except between two Chinese characters. */
    private fun join(words: List<String>): String = words.reduce { text, word ->
        if (text.last().code >= CJK_START && word.first().code >= CJK_START) text + word else "$text $word"
    }

    private companion object {
        const val CJK_START = 0x2E80
    }
}
