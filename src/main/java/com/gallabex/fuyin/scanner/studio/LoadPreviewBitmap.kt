/*
 * Loads a preview of the file's current page as a Compose image, or null when no preview is
 * returned.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File

internal suspend fun loadPreviewBitmap(file: File, page: MutableState<Int>): ImageBitmap? = MaterialImageIO.preview(file, 2400, page.value)?.asImageBitmap()
