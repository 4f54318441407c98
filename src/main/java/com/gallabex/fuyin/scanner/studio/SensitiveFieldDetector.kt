/*
 * Turns OCR text lines, whose bounds lie in the 0..1 range, into redaction suggestions. It flags
 * long digit groups, lines that contain address keywords along with a close following line, and
 * lines with phone keywords that have no such number. Each box is estimated from the character's
 * position across the line width. When suggestions share a full box, only the first is kept.
 */
package com.gallabex.fuyin.scanner.studio

object SensitiveFieldDetector {

    fun suggest(lines: List<RecognizedLine>): List<SensitiveSuggestion> {
        val suggestions = mutableListOf<SensitiveSuggestion>()
        // Drops blank lines and lines whose bounds are non-finite, inverted or wholly outside the
        // unit square. Later indices refer to this filtered list, so ids and the next-line lookup
        // skip the removed lines.
        val safeLines = lines.filter {
            it.text.isNotBlank() &&
                it.left.isFinite() && it.top.isFinite() &&
                it.right.isFinite() && it.bottom.isFinite() &&
                it.left < it.right && it.top < it.bottom &&
                it.left < 1f && it.top < 1f && it.right > 0f && it.bottom > 0f
        }

        safeLines.forEachIndexed { lineIndex, line ->
            val lineBox = line.box(0, line.text.length)
            var hasNumber = false
            NUMBER.findAll(line.text).forEachIndexed { digitIndex, match ->
                val compact = match.value.filter { it.isDigit() || it == 'X' || it == 'x' }
                if (compact.length !in 15..19) return@forEachIndexed
                // Maps each kept character back to its offset in the match. For "1234 5678 9012
                // 3456", compact index 12 maps to offset 15, so keepTail covers the text before
                // "3456".
                val indices = match.value.indices.filter { match.value[it].isDigit() || match.value[it].equals('x', true) }
                // Position in the line where the last four kept characters begin
                val cut = match.range.first + indices[compact.length - 4]
                val keep = compact.takeLast(4)
                // An 18-character group whose first six characters are digits gets the
                // ID-or-account label; other groups get the account label.
                suggestions += SensitiveSuggestion(
                    id = "number_${lineIndex}_$digitIndex",
                    label = if (compact.length == 18 && compact.take(6).all(Char::isDigit)) "证件或账号 · 尾号 $keep" else "账号 · 尾号 $keep",
                    full = line.box(match.range.first, match.range.last + 1),
                    keepTail = line.box(match.range.first, cut)
                )
                // Suppresses the phone suggestion for this line.
                hasNumber = true
            }
            if (line.text.contains("住址") || line.text.contains("地址")) {
                suggestions += SensitiveSuggestion("address_$lineIndex", "地址信息", lineBox)
                // The next line counts as a continuation if it starts no more than 0.01 above this
                // bottom and less than 0.065 below it. For example, bottom 0.40 and top 0.43
                // qualify.
                val continuation = safeLines.getOrNull(lineIndex + 1)
                if (
                    continuation != null &&
                    continuation.top >= line.bottom - 0.01f &&
                    continuation.top - line.bottom < 0.065f &&
                    !Regex("姓名|性别|民族|出生|号码|有效|机关").containsMatchIn(continuation.text)
                ) {
                    suggestions += SensitiveSuggestion(
                        "address_follow_$lineIndex",
                        "地址续行，请核对",
                        continuation.box(0, continuation.text.length)
                    )
                }
            } else if (!hasNumber && Regex("电话|手机").containsMatchIn(line.text)) {
                suggestions += SensitiveSuggestion("phone_$lineIndex", "联系方式", lineBox)
            }
        }
        // Keeps the first suggestion for each full box.
        return suggestions.distinctBy { it.full }
    }

    private fun RecognizedLine.box(start: Int, end: Int): SensitiveBox {
        // Example: left 0.1, right 0.5, 20 characters, start 5 gives 0.1 + 0.4·5/20 − 0.004 =
        // 0.196.
        val length = text.length.coerceAtLeast(1)
        val width = right - left
        val pad = 0.004f
        return SensitiveBox(
            left = (left + width * start / length - pad).coerceIn(0f, 0.999f),
            top = (top - pad).coerceIn(0f, 0.999f),
            right = (left + width * end / length + pad).coerceIn(0.001f, 1f),
            bottom = (bottom + pad).coerceIn(0.001f, 1f)
        )
    }

    /**
     * Needs a digit at the start, 13 to 25 digits, spaces or hyphens, then a final digit or X/x,
     * and no digit touching either end.
     */
    private val NUMBER = Regex("(?<![0-9])[0-9][0-9 -]{13,25}[0-9Xx](?![0-9])")
}
