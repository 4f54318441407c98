/*
 * Typed field lookups on a parsed JSON object; each returns null when the field is missing or
 * holds another kind of node, and none of them throws.
 */
package com.gallabex.fuyin.scanner.workspace.data

internal data class JsonObject(val values: LinkedHashMap<String, JsonValue>) : JsonValue() {
    fun string(name: String): String? = (values[name] as? JsonString)?.value

    fun nonBlankString(name: String): String? = string(name)?.takeIf(String::isNotBlank)

    fun boolean(name: String): Boolean? = (values[name] as? JsonBoolean)?.value

    fun array(name: String): List<JsonValue>? = (values[name] as? JsonArray)?.values

    fun double(name: String): Double? = (values[name] as? JsonNumber)?.raw?.toDoubleOrNull()

    fun long(name: String): Long? {
        val raw = (values[name] as? JsonNumber)?.raw ?: return null
        // Exact integer text is used first; otherwise a finite double is truncated toward zero,
        // e.g. "2.9" gives 2 and "1e3" gives 1000.
        return raw.toLongOrNull() ?: raw.toDoubleOrNull()
            ?.takeIf(Double::isFinite)
            ?.toLong()
    }

    /**
     * Values outside the Int range, such as 3000000000, yield null rather than wrapping.
     */
    fun int(name: String): Int? = long(name)?.takeIf { it in Int.MIN_VALUE..Int.MAX_VALUE }?.toInt()
}
