/*
 * Turns scanned material pages into shareable outputs: A4 mixed-copy PDFs, size-capped JPEG or PDF
 * exports, one watermarked PDF per recipient, redacted JPEGs and two-part page splits. Every
 * operation loads sources through MaterialImageIO, draws on bitmaps and writes JPEGs into one
 * cache folder, and PDF output hands those JPEGs to JpegPdfWriter. Bitmaps are recycled in finally
 * blocks. On any failure or cancellation, files produced so far are deleted before the error is
 * rethrown, so callers only get finished files. The suspend methods check cancellation between
 * pages or sheets and report progress as text.
 */
package com.gallabex.fuyin.scanner.studio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

class MaterialProcessing(private val context: Context) {
    /**
     * Created once per instance; output() places every generated file here.
     */
    private val outputRoot = File(context.cacheDir, "material_tools").apply { mkdirs() }

    /**
     * Scale maps millimetres to pixels on the longest edge, e.g. maxEdge 1600 in portrait gives
     * 1600/297 ≈ 5.39, a 1131 x 1600 bitmap, and each placement's mm rectangle is multiplied by
     * it. A sheet index with no placements comes back white, with only the watermark. The caller
     * owns the returned bitmap and must recycle it.
     */
    fun renderMixed(pages: List<MaterialSourcePage>, spec: MixedCopySpec, sheet: Int = 0, maxEdge: Int = 1600, watermark: String = ""): Bitmap {
        val placements = MixedCopyPlanner.plan(pages, spec).filter { it.sheetIndex == sheet }
        val widthMm = if (spec.landscape) 297f else 210f
        val heightMm = if (spec.landscape) 210f else 297f
        val scale = maxEdge / max(widthMm, heightMm)
        val bitmap = Bitmap.createBitmap((widthMm * scale).roundToInt(), (heightMm * scale).roundToInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        try {
            placements.forEach { placement ->
                val source = MaterialImageIO.load(pages[placement.sourceIndex], maxEdge)
                try {
                    canvas.drawBitmap(source, null, RectF(placement.leftMm * scale, placement.topMm * scale, (placement.leftMm + placement.widthMm) * scale, (placement.topMm + placement.heightMm) * scale), Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
                } finally {
                    source.recycle()
                }
            }
            drawWatermark(canvas, bitmap.width, bitmap.height, watermark)
            return bitmap
        } catch (error: Throwable) {
            // Recycled only on failure; on success the bitmap passes to the caller.
            bitmap.recycle()
            throw error
        }
    }

    suspend fun mixed(
        pages: List<MaterialSourcePage>,
        spec: MixedCopySpec,
        watermark: String,
        progress: (String) -> Unit,
    ): MaterialOutput {
        require(pages.isNotEmpty()) { "请先添加材料" }
        // Sheet count is the highest planned sheet index plus one, so an empty plan still yields
        // one blank sheet.
        val sheetCount = (MixedCopyPlanner.plan(pages, spec).maxOfOrNull { it.sheetIndex } ?: 0) + 1
        val temporary = mutableListOf<File>()
        val output = output("混排复印", "pdf")
        try {
            val jpegPages = mutableListOf<JpegPdfPage>()
            repeat(sheetCount) { sheetIndex ->
                currentCoroutineContext().ensureActive()
                progress("正在生成第 ${sheetIndex + 1} / $sheetCount 张纸")
                // 2800 px across the 297 mm edge is roughly 240 dpi.
                val bitmap = renderMixed(pages, spec, sheetIndex, 2800, watermark)
                // Sheet JPEGs are only inputs for the PDF and are deleted in finally whether or
                // not writing succeeds.
                val file = output("sheet", "jpg").also { temporary += it }
                try {
                    file.outputStream().use { check(bitmap.compress(Bitmap.CompressFormat.JPEG, 94, it)) }
                    // A4 in PDF points
                    jpegPages += JpegPdfPage(
                        image = file,
                        imageWidth = bitmap.width,
                        imageHeight = bitmap.height,
                        widthPoints = if (spec.landscape) 841.89f else 595.276f,
                        heightPoints = if (spec.landscape) 595.276f else 841.89f,
                    )
                } finally {
                    bitmap.recycle()
                }
            }
            currentCoroutineContext().ensureActive()
            JpegPdfWriter.write(output, jpegPages)
            return MaterialOutput(output, "application/pdf", "混排复印", detail = "${pages.size} 个材料 · $sheetCount 张 A4 · 打印请选择实际大小 / 100%")
        } catch (error: Throwable) {
            // Removes a partly written PDF so no broken output survives.
            output.delete()
            throw error
        } finally {
            temporary.forEach { it.delete() }
        }
    }

    /**
     * Tries UploadSizePolicy.attempts in order and returns the first file within limit. If none
     * fits, it returns the smallest file produced, with meetsLimit false. The limit must lie
     * between 50 KiB and 50 MiB (51200 to 52428800 bytes).
     */
    suspend fun sizeLimited(
        pages: List<MaterialSourcePage>,
        format: DeliveryFormat,
        limit: Long,
        watermark: String,
        progress: (String) -> Unit,
    ): MaterialOutput {
        require(pages.isNotEmpty()) { "请先添加材料" }
        // In JPEG mode encodePages writes every page to the same output file, so only one page is
        // allowed.
        require(format != DeliveryFormat.JPEG || pages.size == 1) { "多页材料请选择 PDF，或只保留一张图片" }
        require(limit in 50 * 1024L..50 * 1024L * 1024L)
        var best: MaterialOutput? = null
        try {
            UploadSizePolicy.attempts.forEachIndexed { index, attempt ->
                currentCoroutineContext().ensureActive()
                progress("正在调整清晰度 ${index + 1} / ${UploadSizePolicy.attempts.size}")
                val file = encodePages(pages, format, attempt, watermark)
                val current = MaterialOutput(file, format.mime, "按大小导出", file.length() <= limit, "${pages.size} 页 · 最长边不超过 ${attempt.maxEdge}px · ${if (file.length() <= limit) "符合大小要求" else "仍超过大小上限"}")
                // Keep only the smallest result so far
                val previous = best
                // The larger of the two files is deleted at once, so at most one result file stays
                // on disk; on a tie the earlier one is kept.
                if (previous == null || file.length() < previous.file.length()) { previous?.file?.delete(); best = current } else file.delete()
                // If the current file meets the limit, the previous one did not, or the loop would
                // have returned. The current file is therefore smaller and has become best, so
                // this returns it.
                if (best!!.meetsLimit) return best!!
            }
            // Throws if the attempts list is empty.
            return requireNotNull(best)
        } catch (error: Throwable) {
            // The current attempt's own file is already removed by encodePages on failure; only
            // the kept best needs deleting.
            best?.file?.delete()
            throw error
        }
    }

    /**
     * Makes one PDF per recipient at 2400 px and quality 92, using the recipient's watermark and a
     * file label from its fields. It is all-or-nothing: a failure deletes the copies already made.
     */
    suspend fun copies(
        pages: List<MaterialSourcePage>,
        recipients: List<CopyRecipient>,
        progress: (String) -> Unit,
    ): List<MaterialOutput> {
        require(pages.isNotEmpty()) { "请先添加材料" }
        require(recipients.isNotEmpty())
        val results = mutableListOf<MaterialOutput>()
        try {
            recipients.forEachIndexed { index, recipient ->
                currentCoroutineContext().ensureActive()
                progress("正在制作第 ${index + 1} / ${recipients.size} 份副本")
                val file = encodePages(
                    pages,
                    DeliveryFormat.PDF,
                    EncodingAttempt(2400, 92),
                    recipient.watermark,
                    "${recipient.recipient}_${recipient.purpose}",
                )
                results += MaterialOutput(file, "application/pdf", recipient.recipient, detail = "${recipient.purpose} · ${pages.size} 页", recipient = recipient)
            }
            return results
        } catch (error: Throwable) {
            results.forEach { it.file.delete() }
            throw error
        }
    }

    suspend fun redact(
        page: MaterialSourcePage,
        suggestions: List<SensitiveSuggestion>,
        watermark: String,
    ): MaterialOutput {
        // Boxes hold fractions of the image size, which applyRedactions scales to pixels.
        val boxes = suggestions.filter { it.selected }.map { it.effectiveBox }
        require(boxes.isNotEmpty()) { "请先选择需要遮挡的区域" }
        val original = MaterialImageIO.load(page, 3000)
        // Drawing needs a mutable bitmap, so the loaded image is copied and the original freed at
        // once.
        val image = original.copy(Bitmap.Config.ARGB_8888, true)
        original.recycle()
        val output = output("隐私副本", "jpg")
        try {
            currentCoroutineContext().ensureActive()
            applyRedactions(image, boxes)
            drawWatermark(Canvas(image), image.width, image.height, watermark)
            output.outputStream().use { check(image.compress(Bitmap.CompressFormat.JPEG, 96, it)) }
            return MaterialOutput(output, "image/jpeg", "敏感信息副本", detail = "已合成 ${boxes.size} 处遮挡 · 原材料保留")
        } catch (error: Throwable) {
            output.delete()
            throw error
        } finally {
            image.recycle()
        }
    }

    suspend fun split(
        page: MaterialSourcePage,
        fraction: Float,
        horizontal: Boolean,
    ): List<MaterialSourcePage> {
        // Keeping the fraction within 0.2–0.8 leaves both parts non-empty for normal image sizes.
        require(fraction in 0.2f..0.8f)
        val source = MaterialImageIO.load(page, 3200)
        val output = mutableListOf<File>()
        val results = mutableListOf<MaterialSourcePage>()
        try {
            // Cut position in pixels, e.g. height 3000 and fraction 0.4 horizontal gives 1200: the
            // top part is rows 0–1199 and the bottom part is y 1200 with height 1800.
            val split = if (horizontal) (source.height * fraction).roundToInt() else (source.width * fraction).roundToInt()
            repeat(2) { index ->
                currentCoroutineContext().ensureActive()
                val x = if (horizontal || index == 0) 0 else split
                val y = if (!horizontal || index == 0) 0 else split
                val width = if (horizontal) source.width else if (index == 0) split else source.width - split
                val height = if (horizontal) if (index == 0) split else source.height - split else source.height
                val part = Bitmap.createBitmap(source, x, y, width, height)
                val file = output("拆分页", "jpg")
                output += file
                try {
                    FileOutputStream(file).use { check(part.compress(Bitmap.CompressFormat.JPEG, 97, it)) }
                } finally {
                    // createBitmap can return the source itself, which must stay alive for the
                    // second part and is recycled in the outer finally.
                    if (part !== source) part.recycle()
                }
                val suffix = if (horizontal) listOf("上页", "下页")[index] else listOf("左页", "右页")[index]
                // Each part becomes a new source page with a random id, pointing at its saved
                // JPEG.
                results += MaterialSourcePage("split_${UUID.randomUUID()}", file.path, "${page.label} · $suffix", width, height)
            }
            return results
        } catch (error: Throwable) {
            output.forEach { it.delete() }
            throw error
        } finally {
            source.recycle()
        }
    }

    /**
     * Loads each page at the attempt's edge limit and encodes it as JPEG at the attempt's quality.
     * For JPEG format the target is the output file itself. For PDF, temporary JPEGs feed
     * JpegPdfWriter and are deleted in finally.
     */
    private suspend fun encodePages(
        pages: List<MaterialSourcePage>,
        format: DeliveryFormat,
        attempt: EncodingAttempt,
        watermark: String,
        label: String = "材料文件",
    ): File {
        val temporary = mutableListOf<File>()
        val output = output(label, format.extension)
        try {
            val jpegPages = pages.map { page ->
                currentCoroutineContext().ensureActive()
                var image = MaterialImageIO.load(page, attempt.maxEdge)
                if (watermark.isNotBlank()) {
                    // The watermark needs a mutable copy; pages without one are encoded straight
                    // from the loaded bitmap.
                    val copy = image.copy(Bitmap.Config.ARGB_8888, true)
                    image.recycle()
                    image = copy
                }
                val target = if (format == DeliveryFormat.JPEG) output else output("encoded", "jpg").also { temporary += it }
                try {
                    if (watermark.isNotBlank()) drawWatermark(Canvas(image), image.width, image.height, watermark)
                    target.outputStream().use { check(image.compress(Bitmap.CompressFormat.JPEG, attempt.jpegQuality, it)) }
                    JpegPdfPage(target, image.width, image.height)
                } finally {
                    image.recycle()
                }
            }
            currentCoroutineContext().ensureActive()
            if (format == DeliveryFormat.PDF) JpegPdfWriter.write(output, jpegPages)
            return output
        } catch (error: Throwable) {
            output.delete()
            throw error
        } finally {
            temporary.forEach { it.delete() }
        }
    }

    private fun output(label: String, extension: String): File {
        // Every character that is not a letter, digit, underscore or hyphen becomes an underscore,
        // and the result is cut to 48 characters, e.g. "a b/c" becomes "a_b_c".
        val safe = label.replace(Regex("[^\\p{L}\\p{N}_-]"), "_").take(48)
        // Eight characters of a random UUID keep repeated labels from overwriting each other.
        return File(outputRoot, "${safe}_${UUID.randomUUID().toString().take(8)}.$extension")
    }

    companion object {
        fun applyRedactions(bitmap: Bitmap, boxes: List<SensitiveBox>) {
            val canvas = Canvas(bitmap)
            val paint = Paint().apply { color = Color.BLACK; style = Paint.Style.FILL; isAntiAlias = false }
            // Left and top are floored and right and bottom are ceiled, so partly covered pixels
            // are blacked out too. For example, width 1000 with left 0.1234 and right 0.5678 fills
            // pixels 123 to 568. Anti-aliasing is off so the edges stay fully opaque.
            boxes.forEach { val left = floor(it.left * bitmap.width).toFloat(); val top = floor(it.top * bitmap.height).toFloat(); val right = ceil(it.right * bitmap.width).toFloat(); val bottom = ceil(it.bottom * bitmap.height).toFloat(); canvas.drawRect(left, top, right, bottom, paint) }
        }

        /**
         * Does nothing for blank text. Non-blank lines form a block that is tiled down a canvas
         * rotated by -24° around its centre. Text size starts at 3.4% of width and shrinks so the
         * widest line fits 80% of width: width 1000 gives size 34, and a 1000 px line rescales it
         * to 27.2.
         */
        fun drawWatermark(canvas: Canvas, width: Int, height: Int, text: String) {
            if (text.isBlank()) return
            val lines = text.lines().filter { it.isNotBlank() }
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(80, 43, 73, 66); textSize = width * 0.034f; textAlign = Paint.Align.CENTER }
            lines.maxOfOrNull { paint.measureText(it) }?.takeIf { it > 0.8f * width }?.let { paint.textSize *= 0.8f * width / it }
            // save/restore keeps the rotation from leaking into the caller's later drawing.
            canvas.save()
            canvas.rotate(-24f, width / 2f, height / 2f)
            // Drawing runs from -30% to 140% of height so the rotated bands still cover the
            // corners.
            var y = -height * 0.30f
            // The block pitch is at least 17% of height; the gap adds 13% more. For example,
            // height 1600 with two lines at size 34 gives a block of 98.6, raised to a 272 step,
            // so blocks repeat every 480 px.
            val step = (lines.size * paint.textSize * 1.45f).coerceAtLeast(height * 0.17f)
            while (y < height * 1.4f) { lines.forEachIndexed { index, line -> canvas.drawText(line, width / 2f, y + index * paint.textSize * 1.45f, paint) }; y += step + height * 0.13f }
            canvas.restore()
        }
    }
}
