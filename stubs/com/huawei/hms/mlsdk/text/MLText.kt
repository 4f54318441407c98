// Stand-in for HMS ML Kit (not served by any registry here): recognised text as blocks of lines,
// each line with its box in frame pixels and a confidence from 0 to 1.
package com.huawei.hms.mlsdk.text

import android.graphics.Rect

class MLText(val blocks: List<Block>) {
    val stringValue: String? get() = blocks.flatMap { it.contents }.joinToString("\n") { it.stringValue.orEmpty() }

    class Block(val contents: List<TextLine>)

    class TextLine(val stringValue: String?, val border: Rect?, val confidence: Float?)
}
