package com.gallabex.fuyin.scanner.workspace.data

internal data class JsonString(val value: String) : JsonValue()
