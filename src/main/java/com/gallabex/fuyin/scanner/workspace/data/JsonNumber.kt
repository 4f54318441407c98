/*
 * JSON number node that keeps the exact source text; JsonObject converts it when read.
 */
package com.gallabex.fuyin.scanner.workspace.data

internal data class JsonNumber(val raw: String) : JsonValue()
