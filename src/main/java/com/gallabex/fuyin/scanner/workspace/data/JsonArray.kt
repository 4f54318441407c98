/*
 * JSON array node holding its elements in the order they were parsed.
 */
package com.gallabex.fuyin.scanner.workspace.data

internal data class JsonArray(val values: List<JsonValue>) : JsonValue()
