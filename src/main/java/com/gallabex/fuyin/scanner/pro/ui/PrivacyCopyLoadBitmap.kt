/*
 * Decodes an image URI into a bitmap, turning any failure into null.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

internal fun loadPrivacyBitmap(context: Context, uri: Uri): Bitmap? =
    runCatching { decodePrivacyBitmap(context, uri) }.getOrNull()
