/*
 * Renders the ID photo from the foreground bitmap using the current spec and background. It then
 * writes a JPEG of either that single image or a six-inch sheet built from it, and returns the
 * written file.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.gallabex.fuyin.scanner.pro.idphoto.IdPhotoBackground
import com.gallabex.fuyin.scanner.pro.idphoto.IdPhotoExporter
import com.gallabex.fuyin.scanner.pro.idphoto.IdPhotoSpec
import java.io.File

internal suspend fun exportIdPhoto(
    context: Context,
    foreground: Bitmap,
    spec: MutableState<IdPhotoSpec>,
    photoBackground: MutableState<IdPhotoBackground>,
    makeSheet: MutableState<Boolean>,
): File {
    val exporter = IdPhotoExporter(context)
    val single = exporter.renderSingle(foreground, spec.value, photoBackground.value)
    // Both bitmaps are recycled in finally blocks after the write returns or throws, and the sheet
    // is freed before the single image it was built from.
    return try {
        if (makeSheet.value) {
            val sheet = exporter.createSixInchSheet(single)
            try {
                exporter.writeJpeg(sheet, "id_photo_sheet_")
            } finally {
                sheet.recycle()
            }
        } else exporter.writeJpeg(single)
    } finally {
        single.recycle()
    }
}
