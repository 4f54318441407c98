/*
 * Decodes a captured image file and writes the bitmap into the caller-supplied reference holder.
 */
package com.gallabex.fuyin.scanner

import android.graphics.Bitmap

import java.io.File

import kotlin.jvm.internal.Ref

internal suspend fun ScannerViewModel.decodeCapturedInto(
    decodedBitmap: Ref.ObjectRef<Bitmap?>,
    file: File
) {
    decodedBitmap.element = decodeBitmap(file)
}
