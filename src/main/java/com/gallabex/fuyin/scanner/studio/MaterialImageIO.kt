package com.gallabex.fuyin.scanner.studio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlin.math.max
import kotlin.math.roundToInt

/** Decodes material page images for the workspace and the material tools. */
object MaterialImageIO {
    /**
     * Decodes page.path with its longer edge at most maxEdge and page.rotation applied; the caller
     * owns (and recycles) the returned bitmap.
     */
    fun load(page: MaterialSourcePage, maxEdge: Int): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(page.path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("无法读取材料图片")
        var sample = 1
        while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxEdge) sample *= 2
        val decoded = BitmapFactory.decodeFile(page.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IOException("无法读取材料图片")
        val scale = minOf(1f, maxEdge.toFloat() / max(decoded.width, decoded.height))
        if (scale == 1f && page.rotation % 360 == 0) return decoded
        val matrix = Matrix().apply { postScale(scale, scale); postRotate(page.rotation.toFloat()) }
        val result = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
        if (result !== decoded) decoded.recycle()
        return result
    }

    /** 64-bit average hash of an 8 x 8 grey thumbnail: bit i is set when cell i is brighter than the mean. */
    fun hash(bitmap: Bitmap): Long {
        val small = Bitmap.createScaledBitmap(bitmap, 8, 8, true)
        val grey = IntArray(64) { index ->
            val pixel = small.getPixel(index % 8, index / 8)
            (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000
        }
        if (small !== bitmap) small.recycle()
        val mean = grey.average()
        return grey.foldIndexed(0L) { index, bits, value -> if (value > mean) bits or (1L shl index) else bits }
    }

    /**
     * Decodes an image uri at most 3200 px on its longer edge, upright by its EXIF orientation, and
     * writes it as a JPEG into dir; the caller deletes the copy once it is stored.
     */
    fun import(context: Context, uri: Uri, dir: File): MaterialSourcePage {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("无法读取所选图片")
        val options = BitmapFactory.Options().apply { inSampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight, 3200) }
        val decoded = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IOException("无法读取所选图片")
        val image = orientBitmap(decoded, readExifOrientation(context, uri))
        if (image !== decoded) decoded.recycle()
        val id = "import_${UUID.randomUUID()}"
        val file = File(dir.apply { mkdirs() }, "$id.jpg")
        try {
            file.outputStream().use { if (!image.compress(Bitmap.CompressFormat.JPEG, 95, it)) throw IOException("无法保存所选图片") }
            return MaterialSourcePage(id, file.path, "材料", image.width, image.height)
        } catch (error: Throwable) {
            file.delete()
            throw error
        } finally {
            image.recycle()
        }
    }

    /** Renders page pageIndex of a PDF, or decodes an image, at most maxEdge px; null when unreadable. */
    fun preview(file: File, maxEdge: Int = 1200, pageIndex: Int = 0): Bitmap? = runCatching {
        if (!isPdf(file)) return@runCatching load(MaterialSourcePage(file.name, file.path, file.name, 0, 0), maxEdge)
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            PdfRenderer(descriptor).use { renderer ->
                renderer.openPage(pageIndex.coerceIn(0, renderer.pageCount - 1)).use { page ->
                    val scale = maxEdge.toFloat() / max(page.width, page.height)
                    val bitmap = Bitmap.createBitmap((page.width * scale).roundToInt().coerceAtLeast(1), (page.height * scale).roundToInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, Matrix().apply { setScale(scale, scale) }, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    bitmap
                }
            }
        }
    }.getOrNull()

    /** Pages of a PDF; any other file counts as one page. */
    fun pageCount(file: File): Int =
        if (!isPdf(file)) 1
        else ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { PdfRenderer(it).use { renderer -> renderer.pageCount } }

    private fun isPdf(file: File): Boolean = file.extension.equals("pdf", ignoreCase = true)
}

internal fun calculateInSampleSize(width: Int, height: Int, maxDimension: Int): Int {
    var sampleSize = 1
    // Powers of two only, the sample sizes BitmapFactory honours exactly.
    while (max(width / sampleSize, height / sampleSize) > maxDimension) {
        sampleSize *= 2
    }
    return sampleSize
}

/**
 * A second EXIF read opens the source once more; any failure, missing stream or missing tag counts
 * as normal orientation.
 */
internal fun readExifOrientation(context: Context, uri: Uri): Int =
    runCatching {
        context.contentResolver.openInputStream(uri)?.use { stream ->
            ExifInterface(stream).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
        } ?: ExifInterface.ORIENTATION_NORMAL
    }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)

internal fun orientBitmap(source: Bitmap, orientation: Int): Bitmap {
    val matrix = Matrix()
    // EXIF orientation codes; 5 and 7 combine a quarter turn with a mirror, and 1 or any unknown
    // value returns the source uncopied.
    when (orientation) {
        2 -> matrix.setScale(-1f, 1f)
        3 -> matrix.setRotate(180f)
        4 -> matrix.setScale(1f, -1f)
        5 -> {
            matrix.setRotate(90f)
            matrix.postScale(-1f, 1f)
        }
        6 -> matrix.setRotate(90f)
        7 -> {
            matrix.setRotate(-90f)
            matrix.postScale(-1f, 1f)
        }
        8 -> matrix.setRotate(-90f)
        else -> return source
    }
    return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
}
