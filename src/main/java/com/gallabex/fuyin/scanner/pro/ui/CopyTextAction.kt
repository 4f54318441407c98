/*
 * Acts as a no-argument callback that puts the document's full text on the clipboard, then reports
 * success through onMessage.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.gallabex.fuyin.scanner.pro.ocr.OcrDocument

// Copies the recognized text to the clipboard.
internal class CopyTextAction(private val context: Context, private val current: OcrDocument, private val onMessage: (String) -> Unit) :
    () -> Unit {
    override fun invoke() {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces the current primary clip with a plain-text clip of fullText.
        clipboard.setPrimaryClip(ClipData.newPlainText("材料文字", current.fullText))
        onMessage("文字已复制")
    }
}
