/*
 * Rotates a page's corrected bitmap to a target orientation, persists it when a project is given,
 * then publishes it to the UI state on the main dispatcher. Persisting is serialized by
 * pagePersistenceMutex and is skipped when the session or mutation revision is stale. The finally
 * block always releases the source lease; if nothing was published, it recycles the rotated bitmap
 * and may clear the desired rotation.
 */
package com.gallabex.fuyin.scanner

import android.graphics.Bitmap
import android.graphics.Matrix

import com.gallabex.fuyin.scanner.model.CaptureAsset

import kotlin.coroutines.cancellation.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun ScannerViewModel.rotatePage(
    page: CaptureAsset,
    targetRotation: Int,
    projectId: String?,
    sourceLease: List<Bitmap>,
    mutationRevision: Long,
    session: Long
) {
    // This becomes true only after the UI update commits, and it decides which cleanup the finally
    // block does.
    var publishedCorrected = false
    var rotated: Bitmap? = null
    try {
        // Rotate by the clockwise difference between the page's current
        // orientation and the requested one.
        val delta = (targetRotation - page.rotationDegrees + 360) % 360
        val matrix = Matrix().apply { postRotate(delta.toFloat()) }
        rotated = Bitmap.createBitmap(page.corrected, 0, 0, page.corrected.width, page.corrected.height, matrix, true)
        if (projectId != null) {
            val rotatedForPersistence = rotated!!
            // Page writes are serialized; the project session and the mutation
            // revision are revalidated under the lock before writing.
            val persisted = runCatching {
                pagePersistenceMutex.withLock {
                    if (!isActiveProjectSession(projectId, session) || !isLatestPageMutation(page.id, mutationRevision)) {
                        false
                    } else {
                        val storedPageId = resolveStoredPageId(page.id)
                        withContext(Dispatchers.IO) {
                            RotatePagePersist(this@rotatePage, projectId, storedPageId, rotatedForPersistence, page, targetRotation).invoke()
                        }
                        true
                    }
                }
            }
            if (persisted.isFailure) {
                val error = persisted.exceptionOrNull()
                // Cancellation is rethrown because runCatching would otherwise swallow it. Other
                // failures are reported and then return, so finally recycles the rotated bitmap.
                if (error is CancellationException) throw error
                withContext(Dispatchers.Main) {
                    RotatePageFailure(this@rotatePage, projectId, session, page, mutationRevision, error).invoke()
                }
                return
            }
            // A false result means the session or revision was stale, so the bitmap is not
            // published.
            if (!persisted.getOrDefault(false)) return
        }
        // Publish the rotated bitmap to the UI state; without a project it is
        // kept in memory only.
        withContext(Dispatchers.Main) {
            val published = rotated ?: return@withContext
            val committed = Ref.BooleanRef()
            RotatePageUpdate(projectId, this@rotatePage, session, page, mutationRevision, Ref.ObjectRef<Bitmap>().apply { element = published }, targetRotation, committed).invoke()
            // If the update did not commit, rotated stays set and is recycled in finally. Clearing
            // it on commit keeps the published bitmap from being recycled.
            if (!committed.element) return@withContext
            rotated = null
            publishedCorrected = true
        }
    } finally {
        releaseBitmapLease(sourceLease)
        // This only applies while this mutation is still the latest, so a newer rotation request
        // is not cleared.
        if (!publishedCorrected && isLatestPageMutation(page.id, mutationRevision)) clearDesiredRotation(page.id, targetRotation)
        if (!publishedCorrected) rotated?.let { recycleSafely(it) }
    }
}
