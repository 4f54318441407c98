/*
 * JSON node for the literals true and false.
 */
package com.gallabex.fuyin.scanner.workspace.data

internal data class JsonBoolean(val value: Boolean) : JsonValue()
