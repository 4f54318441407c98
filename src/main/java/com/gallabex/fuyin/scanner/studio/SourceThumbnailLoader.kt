/*
 * Loads the page through MaterialImageIO with the given maxEdge and converts it to an ImageBitmap;
 * any exception yields null.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.sourceThumbnailBitmap(page: MaterialSourcePage, maxEdge: Int): ImageBitmap? = runCatching {
    MaterialImageIO.load(page, maxEdge).asImageBitmap()
}.getOrNull()
