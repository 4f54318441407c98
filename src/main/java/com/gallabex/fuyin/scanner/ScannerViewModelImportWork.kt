/*
 * Imports picked images into the scanner as pages. Each accepted URI is decoded on the IO
 * dispatcher, checked for warnings on the Default dispatcher and wrapped as a page. When a project
 * is active, the pages are then saved one at a time under the page persistence mutex. The results
 * are appended to the state and the page organizer is opened. One staleness check on the token,
 * session generation and active project id guards decoding, saving, publishing and the final reset
 * of importing, so a newer request or a project switch makes this run drop its results.
 */
package com.gallabex.fuyin.scanner

import android.graphics.Bitmap
import android.net.Uri
import com.gallabex.fuyin.scanner.model.CaptureAsset
import com.gallabex.fuyin.scanner.model.ScanScreen
import com.gallabex.fuyin.scanner.model.defaultCorners
import com.gallabex.fuyin.scanner.model.pageLabelAtPosition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ScannerViewModel.onImportedUrisWork(accepted: List<Uri>, token: Long, requestSession: Long, requestProjectId: String?, uris: List<Uri>) = run {
        val imported = mutableListOf<CaptureAsset>()
        // Counts pages lost to either a decode or a save failure and chooses the final message.
        var failed = 0
        var publishedInPageOrganizer = false
        try {
            accepted.forEachIndexed { index, uri ->
                if (!isCurrent(token) || requestSession != projectSessionGeneration || _state.value.activeProjectId != requestProjectId) {
                    // This skips only the current URI, but once the request is stale every
                    // remaining URI is skipped the same way without being decoded.
                    return@forEachIndexed
                }
                var bitmap: Bitmap? = null
                try {
                    // A null decode becomes an exception so it is counted as a failure like any
                    // other error.
                    val loaded = withContext(Dispatchers.IO) { decodeImportedUri(uri) ?: error("无法读取图片") }
                    bitmap = loaded
                    val warnings = withContext(Dispatchers.Default) { collectWarnings(loaded) }
                    val asset = CaptureAsset(
                        original = loaded,
                        corners = defaultCorners(),
                        warnings = warnings,
                        label = "第 ${index + 1} 页"
                    )
                    imported += asset
                } catch (e: CancellationException) {
                    // The bitmap is released before rethrowing, so cancellation propagates instead
                    // of being counted as a failure.
                    bitmap?.let { recycleSafely(it) }
                    throw e
                } catch (e: Throwable) {
                    bitmap?.let { recycleSafely(it) }
                    failed += 1
                }
            }
            if (!isCurrent(token) || requestSession != projectSessionGeneration || _state.value.activeProjectId != requestProjectId) {
                // Leaving here skips publishing, so the finally block recycles every decoded
                // bitmap.
                return@run
            }
            val persisted = if (requestProjectId != null && imported.isNotEmpty()) {
                val saved = mutableListOf<CaptureAsset>()
                pagePersistenceMutex.withLock {
                    imported.forEach { page ->
                        if (!isCurrent(token) || requestSession != projectSessionGeneration || _state.value.activeProjectId != requestProjectId) return@forEach
                        try {
                            // Saving holds the mutex, so imports cannot interleave their page
                            // writes.
                            val projectPage = withContext(Dispatchers.IO) { savePageForImport(requestProjectId, page) }
                            // The saved copy takes its id and label from the persisted project
                            // page.
                            saved += page.copy(id = projectPage.id, label = projectPage.label)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            allBitmaps(page).forEach { bitmap -> recycleSafely(bitmap) }
                            failed += 1
                        }
                    }
                }
                saved
            } else {
                // With no active project, or nothing decoded, the decoded pages are published
                // without saving.
                imported.toList()
            }
            if (isCurrent(token) && requestSession == projectSessionGeneration && _state.value.activeProjectId == requestProjectId) {
                val current = _state.value
                if (persisted.isEmpty()) {
                    _state.value = current.copy(
                        importing = false,
                        message = "未能读取或保存所选图片，请更换文件后重试"
                    )
                } else {
                    // Every page is relabeled by its new position. For example, 2 existing pages
                    // plus 3 new ones give indexes 0 to 4, and selectedPageIndex becomes 4, the
                    // last imported page.
                    val allPages = (current.pages + persisted).mapIndexed { index, page ->
                        page.copy(label = pageLabelAtPosition(page.label, index))
                    }
                    _state.value = current.copy(
                        screen = ScanScreen.PAGE_ORGANIZER,
                        front = allPages.firstOrNull(),
                        pages = allPages,
                        selectedPageIndex = allPages.lastIndex,
                        importing = false,
                        message = when {
                            failed > 0 -> "已导入 ${persisted.size} 页，$failed 张图片未能处理"
                            // The failure message takes precedence, so the truncation note appears
                            // only when every accepted image succeeded.
                            accepted.size < uris.size -> "一次最多导入 12 页，已保留前 ${accepted.size} 页"
                            else -> "已导入 ${persisted.size} 页，可以排序或调整"
                        }
                    )
                    publishedInPageOrganizer = true
                }
            }
        } finally {
            // Bitmaps that never reached the page organizer are released here
            if (!publishedInPageOrganizer) {
                recycleImmediately(imported.flatMap { page -> allBitmaps(page) })
            }
            // This clears importing after an early return or an exception, but only if this
            // request is still current.
            if (isCurrent(token) && requestSession == projectSessionGeneration && _state.value.activeProjectId == requestProjectId && _state.value.importing) {
                _state.value = _state.value.copy(importing = false)
            }
        }
    }
