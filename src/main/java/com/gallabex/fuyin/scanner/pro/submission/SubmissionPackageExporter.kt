package com.gallabex.fuyin.scanner.pro.submission

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import com.gallabex.fuyin.scanner.pro.privacy.PrivacyCopyImageEngine
import com.gallabex.fuyin.scanner.pro.privacy.PrivacyCopyPlan
import com.gallabex.fuyin.scanner.pro.privacy.SanitizedImageFormat
import com.gallabex.fuyin.scanner.pro.submission.ui.presentation
import com.gallabex.fuyin.scanner.pro.ui.decodeBitmap
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Writes one submission package: every page re-encoded from its pixels alone (no EXIF, location or
 * device data, upright as the camera tagged it), named after the candidate, plus the check list as
 * text, in a ZIP under cache/document_exports/pro_submission.
 */
class SubmissionPackageExporter(private val context: Context) {
    fun export(
        sources: List<SubmissionPackageSource>,
        preset: SubmissionPreset,
        candidate: SubmissionCandidate,
        result: SubmissionCheckResult,
    ): SubmissionPackageReceipt {
        require(sources.isNotEmpty()) { "请先选择材料图片" }
        require(result.presetId == preset.id) { "检查结果与当前预设不一致，请重新检查" }
        val directory = File(context.cacheDir, "document_exports/pro_submission")
        val pagesDir = File(directory, "pages_${System.nanoTime()}")
        check(pagesDir.mkdirs()) { "无法创建材料包目录" }
        val baseName = candidate.fileName.substringBeforeLast('.')
        val zipFile = File(directory, "${baseName}_${System.currentTimeMillis()}.zip")
        var pixelBytes = 0L
        var metadataRemoved = true
        try {
            ZipOutputStream(zipFile.outputStream()).use { zip ->
                sources.forEach { source ->
                    val number = source.pageInfo.pageNumber
                    val bitmap = upright(source) ?: throw IOException("第 $number 页无法读取")
                    val page = File(pagesDir, "page_$number.png")
                    val receipt = try {
                        PrivacyCopyImageEngine.exportToNewFile(bitmap, PrivacyCopyPlan(), page, SanitizedImageFormat.PNG)
                    } finally {
                        bitmap.recycle()
                    }
                    metadataRemoved = metadataRemoved && receipt.sourceMetadataNotCopied
                    pixelBytes += receipt.width.toLong() * receipt.height * 4
                    val name = if (sources.size == 1) "$baseName.png" else "${baseName}_${"%02d".format(number)}.png"
                    zip.putNextEntry(ZipEntry(name))
                    page.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
                zip.putNextEntry(ZipEntry("提交检查清单.txt"))
                zip.write(checklistText(preset, result).toByteArray(Charsets.UTF_8))
                zip.closeEntry()
            }
        } catch (error: Throwable) {
            zipFile.delete()
            throw error
        } finally {
            pagesDir.deleteRecursively()
        }
        return SubmissionPackageReceipt(zipFile, sources.size, pixelBytes, metadataRemoved)
    }

    private fun upright(source: SubmissionPackageSource): Bitmap? {
        val bitmap = decodeBitmap(context, source.uri) ?: return null
        val degrees = runCatching {
            context.contentResolver.openInputStream(source.uri)?.use { ExifInterface(it).rotationDegrees }
        }.getOrNull() ?: 0
        if (degrees == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true).also { bitmap.recycle() }
    }

    private fun checklistText(preset: SubmissionPreset, result: SubmissionCheckResult): String = buildString {
        appendLine(preset.title)
        result.checks.forEach { check ->
            append("[${check.outcome.presentation().label}] ${check.title}：${check.message}")
            if (check.affectedPages.isNotEmpty()) append("（第 ${check.affectedPages.joinToString("、")} 页）")
            appendLine()
        }
    }
}
