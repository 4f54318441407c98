package com.gallabex.fuyin.scanner.workspace.data

const val CURRENT_WORKSPACE_SCHEMA_VERSION: Int = 4

/**
 * linkedMapOf keeps the argument order for output, and a repeated key keeps its first position but
 * takes the last value.
 */
private fun jsonObject(vararg fields: Pair<String, JsonValue>): JsonObject =
    JsonObject(linkedMapOf(*fields))

private fun jsonNumber(value: Number): JsonNumber = JsonNumber(value.toString())

private fun jsonStringOrNull(value: String?): JsonValue = value?.let(::JsonString) ?: JsonNull
