/*
 * Recursive-descent parser that turns one complete JSON text into a JsonValue tree through a
 * single cursor that every helper advances. parse is the entry point: parseValue picks a branch
 * from the current character, and objects and arrays recurse back into it for each member. Callers
 * skip whitespace around tokens, while the token readers never skip it themselves. Any syntax
 * error throws WorkspaceCodecException with the cursor offset, and since position is never reset,
 * each instance can parse only once.
 */
package com.gallabex.fuyin.scanner.workspace.data

internal class JsonParser(private val input: String) {
    private var position = 0

    fun parse(): JsonValue {
        skipWhitespace()
        val value = parseValue()
        skipWhitespace()
        // Rejects text after one complete value, e.g. "{} {}" fails at offset 3.
        if (position != input.length) fail("末尾存在多余内容")
        return value
    }

    private fun parseValue(): JsonValue {
        if (position >= input.length) fail("内容意外结束")
        return when (val character = input[position]) {
            '{' -> parseObject()
            '[' -> parseArray()
            '"' -> JsonString(parseString())
            't' -> parseLiteral("true", JsonBoolean(true))
            'f' -> parseLiteral("false", JsonBoolean(false))
            'n' -> parseLiteral("null", JsonNull)
            '-' -> parseNumber()
            in '0'..'9' -> parseNumber()
            else -> fail("无法识别的字符 '${input[position]}'")
        }
    }

    private fun parseObject(): JsonObject {
        expect('{')
        skipWhitespace()
        val values = linkedMapOf<String, JsonValue>()
        // {} is handled here so that the loop below can demand a key after every comma.
        if (peek('}')) {
            position++
            return JsonObject(values)
        }
        while (true) {
            skipWhitespace()
            if (!peek('"')) fail("对象字段名必须是字符串")
            val key = parseString()
            skipWhitespace()
            expect(':')
            skipWhitespace()
            // A repeated key overwrites the earlier value but keeps that key's original position
            // in the map.
            values[key] = parseValue()
            skipWhitespace()
            // A trailing comma, as in {"a":1,}, loops back and then fails at the key check.
            if (peek(',')) {
                position++
                continue
            }
            if (peek('}')) {
                position++
                return JsonObject(values)
            }
            fail("对象字段之间缺少逗号")
        }
    }

    private fun parseArray(): JsonArray {
        expect('[')
        skipWhitespace()
        val values = mutableListOf<JsonValue>()
        if (peek(']')) {
            position++
            return JsonArray(values)
        }
        while (true) {
            skipWhitespace()
            // A value is required after every comma, so [1,] fails here on the ']'.
            values += parseValue()
            skipWhitespace()
            if (peek(',')) {
                position++
                continue
            }
            if (peek(']')) {
                position++
                return JsonArray(values)
            }
            fail("数组元素之间缺少逗号")
        }
    }

    private fun parseString(): String {
        expect('"')
        val builder = StringBuilder()
        while (position < input.length) {
            val character = input[position++]
            when {
                character == '"' -> return builder.toString()
                character == '\\' -> {
                    if (position >= input.length) fail("字符串转义内容不完整")
                    when (val escape = input[position++]) {
                        '"' -> builder.append('"')
                        '\\' -> builder.append('\\')
                        '/' -> builder.append('/')
                        'b' -> builder.append('\b')
                        'f' -> builder.append('\u000C')
                        'n' -> builder.append('\n')
                        'r' -> builder.append('\r')
                        't' -> builder.append('\t')
                        'u' -> builder.append(parseUnicodeEscape())
                        else -> fail("不支持的字符串转义 \\$escape")
                    }
                }
                // Raw characters below U+0020 must be escaped inside strings.
                character < ' ' -> fail("字符串中包含非法控制字符")
                else -> builder.append(character)
            }
        }
        fail("字符串缺少结束引号")
    }

    /**
     * Each escape yields one UTF-16 unit, so a surrogate pair written as two escapes rebuilds the
     * full code point.
     */
    private fun parseUnicodeEscape(): Char {
        if (position + 4 > input.length) fail("Unicode 转义内容不完整")
        val hex = input.substring(position, position + 4)
        position += 4
        return hex.toIntOrNull(16)?.toChar() ?: fail("Unicode 转义内容无效")
    }

    private fun parseNumber(): JsonNumber {
        val start = position
        if (peek('-')) position++
        if (peek('0')) {
            position++
        } else {
            consumeDigits(requireAtLeastOne = true)
        }
        if (peek('.')) {
            position++
            consumeDigits(requireAtLeastOne = true)
        }
        if (peek('e') || peek('E')) {
            position++
            if (peek('+') || peek('-')) position++
            consumeDigits(requireAtLeastOne = true)
        }
        // The raw text is kept instead of the double, so JsonObject.long can read integers such as
        // 9007199254740993 exactly.
        val raw = input.substring(start, position)
        val number = raw.toDoubleOrNull()
        // Overflow such as "1e400" becomes Infinity and is rejected here.
        if (number == null || number.isInfinite() || number.isNaN()) fail("数字格式无效")
        return JsonNumber(raw)
    }

    private fun consumeDigits(requireAtLeastOne: Boolean) {
        val start = position
        while (position < input.length && input[position].isDigit()) position++
        if (requireAtLeastOne && start == position) fail("数字缺少有效位")
    }

    private fun parseLiteral(literal: String, value: JsonValue): JsonValue {
        // A truncated literal such as "tru" at the end of input fails with this message instead of
        // an index error.
        if (!input.regionMatches(position, literal, 0, literal.length)) fail("无法识别的值")
        position += literal.length
        return value
    }

    private fun expect(character: Char) {
        if (!peek(character)) fail("应为 '$character'")
        position++
    }

    private fun peek(character: Char): Boolean = position < input.length && input[position] == character

    private fun skipWhitespace() {
        while (position < input.length && input[position].isWhitespace()) position++
    }

    /**
     * Returns Nothing, so it can stand inside expressions like the ?: in parseUnicodeEscape; the
     * message carries the failing offset.
     */
    private fun fail(message: String): Nothing {
        throw WorkspaceCodecException("材料项目索引 JSON 错误（位置 $position）：$message")
    }
}
