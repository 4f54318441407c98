/*
 * Returns the file's page count, or 1 if reading it throws.
 */
package com.gallabex.fuyin.scanner.studio

import java.io.File

internal suspend fun loadPageCount(file: File): Int = runCatching { MaterialImageIO.pageCount(file) }.getOrDefault(1)
