/*
 * Decodes an imported content URI and writes the bitmap into the caller-supplied reference holder.
 */
package com.gallabex.fuyin.scanner

import android.graphics.Bitmap
import android.net.Uri

import kotlin.jvm.internal.Ref

internal suspend fun ScannerViewModel.decodeImportedInto(
    decodedBitmap: Ref.ObjectRef<Bitmap?>,
    uri: Uri
) {
    decodedBitmap.element = decodeBitmap(uri)
}
