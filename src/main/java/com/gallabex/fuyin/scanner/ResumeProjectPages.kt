/*
 * Rebuilds a stored project's pages as in-memory capture assets, decoding each page's original and
 * corrected image files in sortIndex order. The load token is checked before reading the project
 * and again before each page, so a superseded load stops with a CancellationException. Decoded
 * pages are appended to the caller's list, and a copy of that list is returned with the project.
 */
package com.gallabex.fuyin.scanner

import android.graphics.Bitmap

import com.gallabex.fuyin.scanner.model.CaptureAsset
import com.gallabex.fuyin.scanner.model.defaultCorners

import java.util.concurrent.CancellationException

internal class ResumeProjectPages(
    private val model: ScannerViewModel,
    private val token: Long,
    private val projectId: String,
    private val decodedPages: MutableList<CaptureAsset>,
) {
    suspend fun invoke(): ScannerViewModel.LoadedProject {
        if (!model.isCurrent(token)) throw CancellationException("项目加载已取消")
        val project = model.workspaceRepository.requireProject(projectId)
        for (page in project.pages.sortedBy { it.sortIndex }) {
            if (!model.isCurrent(token)) throw CancellationException("项目加载已取消")
            // 每页原图和校正图分开解码，出错时回收已解码的图；校正图为空时回退原图。
            val original = model.workspaceRepository.resolveStoredFile(page.sourcePath)?.takeIf { it.isFile }
            val corrected = page.correctedPath?.let { model.workspaceRepository.resolveStoredFile(it) }?.takeIf { it.isFile }
            val originalBitmap = original?.let(model::decodeBitmap)
            var displayBitmap: Bitmap? = null
            try {
                // A corrected path that resolves to the same canonical file as the original is not
                // decoded again, and the original bitmap then serves as the display image.
                val correctedBitmap = corrected?.takeIf { original == null || it.canonicalPath != original.canonicalPath }
                    ?.let(model::decodeBitmap)
                displayBitmap = correctedBitmap ?: originalBitmap ?: error("${page.label}的图片文件已不存在")
                decodedPages.add(
                    CaptureAsset(
                        original = originalBitmap ?: displayBitmap,
                        corrected = displayBitmap,
                        corners = defaultCorners(),
                        warnings = page.qualityWarnings,
                        id = page.id,
                        label = page.label,
                        rotationDegrees = page.rotationDegrees,
                    ),
                )
            } catch (error: Throwable) {
                // Only this page's bitmaps are recycled here; pages already added to decodedPages
                // stay in that list.
                model.recycleImmediately(listOfNotNull(originalBitmap, displayBitmap))
                throw error
            }
        }
        return ScannerViewModel.LoadedProject(project = project, pages = decodedPages.toList())
    }
}
