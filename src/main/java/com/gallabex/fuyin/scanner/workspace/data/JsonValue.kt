package com.gallabex.fuyin.scanner.workspace.data

/**
 * Sealed, so a when over the JSON value kinds needs no else branch.
 */
internal sealed class JsonValue
