package com.gallabex.fuyin.scanner.studio

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.IOException
import kotlin.math.max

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
}
