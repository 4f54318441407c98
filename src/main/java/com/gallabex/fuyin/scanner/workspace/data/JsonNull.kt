/*
 * Single shared node for the JSON literal null.
 */
package com.gallabex.fuyin.scanner.workspace.data

internal object JsonNull : JsonValue()
