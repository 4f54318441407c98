/*
 * Decodes an imported URI directly, returning the nullable bitmap to the caller.
 */
package com.gallabex.fuyin.scanner

import android.graphics.Bitmap
import android.net.Uri

internal suspend fun ScannerViewModel.decodeImportedUri(uri: Uri): Bitmap? {
    return decodeBitmap(uri)
}
