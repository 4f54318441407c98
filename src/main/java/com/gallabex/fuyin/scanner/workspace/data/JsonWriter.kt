/*
 * Serializes a JsonValue tree into compact JSON text with no whitespace. write starts a builder,
 * appendValue recurses through objects and arrays, and appendString escapes every string, object
 * keys included.
 */
package com.gallabex.fuyin.scanner.workspace.data

internal object JsonWriter {
    fun write(value: JsonValue): String =
        buildString { appendValue(this, value) }

    /**
     * Number values are appended from their raw text unchanged, so whoever builds a JsonNumber
     * must supply valid JSON number text.
     */
    private fun appendValue(output: StringBuilder, value: JsonValue) {
        when (value) {
            is JsonObject -> {
                output.append('{')
                // Keys come out in the map's iteration order, and a comma goes before every entry
                // but the first.
                value.values.entries.forEachIndexed { index, (key, item) ->
                    if (index > 0) output.append(',')
                    appendString(output, key)
                    output.append(':')
                    appendValue(output, item)
                }
                output.append('}')
            }

            is JsonArray -> {
                output.append('[')
                value.values.forEachIndexed { index, item ->
                    if (index > 0) output.append(',')
                    appendValue(output, item)
                }
                output.append(']')
            }

            is JsonString -> appendString(output, value.value)
            is JsonNumber -> output.append(value.raw)
            is JsonBoolean -> output.append(value.value)
            JsonNull -> output.append("null")
        }
    }

    private fun appendString(output: StringBuilder, value: String) {
        output.append('"')
        value.forEach { char ->
            when (char) {
                '"' -> output.append("\\\"")
                '\\' -> output.append("\\\\")
                '\b' -> output.append("\\b")
                '\u000C' -> output.append("\\f")
                '\n' -> output.append("\\n")
                '\r' -> output.append("\\r")
                '\t' -> output.append("\\t")
                else -> if (char.code < 0x20) output.append("\\u").append(char.code.toString(16).padStart(4, '0')) else output.append(char)
            }
        }
        output.append('"')
    }
}
