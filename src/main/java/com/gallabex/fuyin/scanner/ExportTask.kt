/*
 * Builds an export file from a scan snapshot and hands it to the view model. Single-page modes may
 * first get enhanced copies of the front and back. The code then picks a multi-page PDF, single
 * PDF or PNG engine, renames the result and, when a project id is given, archives it and switches
 * to the stored copy. Success and failure reach the model on the main dispatcher, and success is
 * applied only while token is current. The finally block recycles enhanced copies, releases the
 * bitmap lease and clears exportJob.
 */
package com.gallabex.fuyin.scanner

import android.graphics.Bitmap
import com.gallabex.fuyin.scanner.export.ImageExportEngine
import com.gallabex.fuyin.scanner.export.MultiPagePdfExportEngine
import com.gallabex.fuyin.scanner.export.PdfExportEngine
import com.gallabex.fuyin.scanner.model.ColorMode
import com.gallabex.fuyin.scanner.model.ScanUiState
import com.gallabex.fuyin.scanner.model.supportsMultiplePages
import com.gallabex.fuyin.scanner.processing.ImageEnhancer
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class ExportTask(
    private val snapshot: ScanUiState,
    private val front: Bitmap,
    private val model: ScannerViewModel,
    private val pdf: Boolean,
    private val exportProjectId: String?,
    private val sourceLease: List<Bitmap>,
    private val token: Long,
    private val exportSession: Long
) {
    suspend operator fun invoke() {
        var outputFile: File? = null
        var enhancedFront: Bitmap? = null
        var enhancedBack: Bitmap? = null
        var exportedToWorkspace = false
        try {
            // Enhancement runs only in single-page modes with ENHANCED color; the multi-page
            // engine receives colorMode itself.
            val frontToExport = if (
                !snapshot.mode.supportsMultiplePages() &&
                snapshot.colorMode == ColorMode.ENHANCED
            ) {
                // Only a new bitmap is tracked for recycling, so the leased front is never
                // recycled here.
                ImageEnhancer.apply(front, ImageEnhancer.Mode.ENHANCED).also { processed ->
                    if (processed !== front) enhancedFront = processed
                }
            } else {
                front
            }
            // Null when there is no back page or it has no corrected image.
            val back = snapshot.back?.corrected?.let { source ->
                if (!snapshot.mode.supportsMultiplePages() && snapshot.colorMode == ColorMode.ENHANCED) {
                    ImageEnhancer.apply(source, ImageEnhancer.Mode.ENHANCED).also { processed ->
                        if (processed !== source) enhancedBack = processed
                    }
                } else {
                    source
                }
            }
            val printSpec = model.toPrintSpec(snapshot)
            val watermarkSpec = model.toWatermarkSpec(snapshot)
            // The multi-page branch uses every page's corrected image and ignores front, back and
            // printSpec.
            val produced = if (pdf && snapshot.mode.supportsMultiplePages()) {
                MultiPagePdfExportEngine(model.getApplication()).exportToCache(
                    pages = snapshot.pages.map { it.corrected },
                    colorMode = snapshot.colorMode,
                    paperSize = snapshot.paperSize,
                    watermark = watermarkSpec
                )
            } else if (pdf) {
                PdfExportEngine(model.getApplication()).exportToCache(
                    front = frontToExport,
                    back = back,
                    spec = printSpec,
                    watermark = watermarkSpec
                )
            } else {
                ImageExportEngine(model.getApplication()).exportToCache(
                    front = frontToExport,
                    back = back,
                    spec = printSpec,
                    watermark = watermarkSpec,
                    dpi = ScannerProjectPolicy.imageExportDpi(snapshot.exportQuality)
                )
            }
            // Set before renaming so that a rename failure still lets the catch blocks delete the
            // cache file.
            outputFile = produced
            val preferredName = snapshot.outputFileName.ifBlank { snapshot.projectTitle }
            outputFile = model.renameForProject(
                file = produced,
                displayName = preferredName,
                extension = if (pdf) "pdf" else "png"
            )
            if (exportProjectId != null) {
                val file = outputFile
                val record = model.pagePersistenceMutex.withLock {
                    withContext(Dispatchers.IO) {
                        model.archiveExportRecord(exportProjectId, file, pdf)
                    }
                }
                // From here on, the catch blocks leave the file alone.
                exportedToWorkspace = true
                // If the stored path can't be resolved, the cache file is deleted and checkNotNull
                // throws IllegalStateException, which the generic catch then reports.
                val stable = checkNotNull(model.workspaceRepository.resolveStoredFile(record.filePath)) {
                    file.delete()
                    "导出已归档，但无法定位项目文件"
                }
                // Comparing canonical paths keeps the file when the archive stored this same file;
                // only a separate temporary copy is deleted.
                if (file.canonicalPath != stable.canonicalPath) file.delete()
                outputFile = stable
            }
            withContext(Dispatchers.Main) {
                val completedOutput = outputFile
                // A stale token means a newer export superseded this one, so the result is dropped
                // without notice.
                if (model.isCurrent(token) && completedOutput != null) {
                    model.exportCacheFile = completedOutput
                    model.finishExport(token, exportProjectId, exportSession, completedOutput, pdf)
                    if (exportProjectId != null) {
                        // Uses the live state rather than the snapshot taken at export start.
                        model.refreshWorkspaceIfCurrent(
                            projectId = exportProjectId,
                            snapshot = model.state.value,
                            projectSession = exportSession
                        )
                    }
                }
            }
        } catch (cancelled: CancellationException) {
            // Once archived, the file belongs to the project and must not be removed
            outputFile?.takeUnless { exportedToWorkspace }?.delete()
            // Rethrown so that coroutine cancellation keeps propagating instead of being reported
            // as a failure.
            throw cancelled
        } catch (failure: Throwable) {
            // Any other error removes the unarchived file and is reported against this token.
            outputFile?.takeUnless { exportedToWorkspace }?.delete()
            withContext(Dispatchers.Main) {
                model.reportExportFailure(token, failure)
            }
        } finally {
            enhancedFront?.let { bitmap ->
                if (!bitmap.isRecycled) bitmap.recycle()
            }
            enhancedBack?.let { bitmap ->
                if (!bitmap.isRecycled) bitmap.recycle()
            }
            // Runs on every exit path, so the source bitmaps are released even after a failure or
            // cancellation.
            model.releaseBitmapLease(sourceLease)
            // Clears exportJob only for the current token, so a newer export's job is left in
            // place.
            if (model.isCurrent(token)) {
                model.exportJob = null
            }
        }
    }
}
