/*
 * Analyses one grayscale frame, with values expected in 0..255, to find a likely document box and
 * grade it. An Otsu threshold splits the pixels, and connected bright and dark regions are
 * flood-filled. The best-scoring bounding box that does not touch the frame border is kept,
 * normalised to 0..1. Sharpness, clipping and quadrant brightness are then measured inside that
 * box, and motion is measured against the previous frame.
 */
package com.gallabex.fuyin.scanner.studio

object LiveDocumentDetector {
    fun inspect(pixels: IntArray, width: Int, height: Int, previous: IntArray?): FrameQuality {
        // Sizes above 4 keep the two-pixel inset and the Laplacian neighbours inside the frame.
        require(pixels.size == width * height && width > 4 && height > 4)
        val mean = pixels.average().toFloat()
        val hist = IntArray(256)
        pixels.forEach { hist[it.coerceIn(0, 255)]++ }
        // Otsu threshold: maximise between-class variance
        var threshold = 127
        var best = -1.0
        // This sums raw values, so pixels outside 0..255 make it disagree with the histogram sums.
        val total = pixels.sum().toDouble()
        var wB = 0
        var sumB = 0.0
        // Threshold t splits pixels into those at or below t and those above it, matching the mask
        // test used in the fill. The variance here is unnormalised, which leaves the best t
        // unchanged.
        for (t in 0 until 255) {
            wB += hist[t]
            if (wB == 0) continue
            val wF = pixels.size - wB
            if (wF == 0) break
            sumB += t * hist[t]
            val variance = wB.toDouble() * wF * ((sumB / wB) - ((total - sumB) / wF)).let { it * it }
            if (variance > best) {
                best = variance; threshold = t
            }
        }

        // Flood-fill bright and dark regions and keep the best-scoring document candidate
        var best2 = 0f
        var doc: FrameDocument? = null
        for (light in listOf(true, false)) {
            val seen = BooleanArray(pixels.size)
            // Pixels are marked seen before they are queued, so each one enters at most once and
            // this size is enough.
            val queue = IntArray(pixels.size)
            for (start in pixels.indices) {
                val inMask = pixels[start] > threshold
                if (seen[start] || inMask != light) continue
                var head = 0; var tail = 1; queue[0] = start; seen[start] = true
                var minX = width; var minY = height; var maxX = 0; var maxY = 0
                var touches = false
                while (head < tail) {
                    val i = queue[head++]
                    val x = i % width; val y = i / width
                    minX = minOf(minX, x); minY = minOf(minY, y); maxX = maxOf(maxX, x); maxY = maxOf(maxY, y)
                    // Regions touching the frame border are rejected below.
                    if (x == 0 || y == 0 || x == width - 1 || y == height - 1) touches = true
                    for (n in intArrayOf(
                        if (x > 0) i - 1 else -1,
                        if (x + 1 < width) i + 1 else -1,
                        if (y > 0) i - width else -1,
                        if (y + 1 < height) i + width else -1
                    )) {
                        if (n >= 0 && !seen[n] && (pixels[n] > threshold) == light) {
                            seen[n] = true; queue[tail++] = n
                        }
                    }
                }
                // For a region of 900 pixels inside a 40x30 box in a 100x100 frame, areaRatio is
                // 0.12, fill is 0.75 and aspect is about 1.33. If the box is centred, its score is
                // 0.09.
                val areaRatio = ((maxX - minX + 1) * (maxY - minY + 1)).toFloat() / pixels.size
                val fill = tail.toFloat() / ((maxX - minX + 1) * (maxY - minY + 1))
                val aspect = (maxX - minX + 1).toFloat() / (maxY - minY + 1)
                val center = Math.abs((minX + maxX) / 2f / width - .5f) + Math.abs((minY + maxY) / 2f / height - .5f)
                if (!touches && areaRatio in .08f..0.86f && fill > .56f && aspect in .38f..2.65f) {
                    val score = areaRatio * fill * (1f - center)
                    if (score > best2) {
                        // The right and bottom edges are exclusive, hence the +1.
                        best2 = score; doc = FrameDocument(minX.toFloat() / width, minY.toFloat() / height, (maxX + 1f) / width, (maxY + 1f) / height)
                    }
                }
            }
        }
        // Laplacian variance, clipped pixels and quadrant brightness inside the document
        var sharp = 0.0; var sharp2 = 0.0; var count = 0; var clipped = 0
        val quads = FloatArray(4); val quadCount = IntArray(4)
        if (doc != null) {
            // The two-pixel inset keeps the four-neighbour Laplacian off the region's own edge.
            val left = (doc.left * width).toInt() + 2; val right = (doc.right * width).toInt() - 2
            val top = (doc.top * height).toInt() + 2; val bottom = (doc.bottom * height).toInt() - 2
            for (y in top until bottom) for (x in left until right) {
                val i = y * width + x; val v = pixels[i]
                val lap = (pixels[i - 1] + pixels[i + 1] + pixels[i - width] + pixels[i + width] - 4 * v).toDouble()
                sharp += lap; sharp2 += lap * lap; count++
                if (v >= 252) clipped++
                val q = (if (x >= (left + right) / 2) 1 else 0) + (if (y >= (top + bottom) / 2) 2 else 0)
                quads[q] += v; quadCount[q]++
            }
        }
        // This is the variance of the Laplacian, E[lap²] minus E[lap]². It is higher for crisper
        // text.
        val variance = if (count > 0) ((sharp2 / count) - (sharp / count).let { it * it }).toFloat() else 0f
        val quadMeans = quads.indices.mapNotNull { i -> if (quadCount[i] > 0) quads[i] / quadCount[i] else null }
        val bright = if (quadMeans.isEmpty()) mean else quadMeans.average().toFloat()
        // Lighting counts as uneven when the brightest and dimmest quadrant means differ by more
        // than 48.
        val uneven = quadMeans.isNotEmpty() && quadMeans.maxOrNull()!! - quadMeans.minOrNull()!! > 48f
        // Motion is 1 without a comparable previous frame. Otherwise it is the mean absolute
        // difference scaled to 0..1.
        val motion = if (previous != null && previous.size == pixels.size) {
            var diff = 0.0; for (i in pixels.indices) diff += kotlin.math.abs(pixels[i] - previous[i]); diff.toFloat() / pixels.size / 255f
        } else 1f
        // The fourth argument is true only when more than 12% of the inner pixels are at 252 or
        // above while the quadrant brightness stays below 220.
        return FrameQuality(doc, mean, variance, count > 0 && clipped.toFloat() / count > .12f && bright < 220f, uneven, motion, width.toFloat() / height)
    }
}
