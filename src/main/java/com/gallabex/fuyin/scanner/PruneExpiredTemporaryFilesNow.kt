/*
 * Computes a cutoff of now minus maxAgeMillis and passes it to pruneExpiredCacheEntries for the
 * captures and document_exports cache folders.
 */
package com.gallabex.fuyin.scanner

import java.io.File

internal suspend fun ScannerViewModel.pruneExpiredTemporaryFilesNow(maxAgeMillis: Long) {
    val expiredBeforeMillis = System.currentTimeMillis() - maxAgeMillis
    listOf(
        File(getApplication<android.app.Application>().cacheDir, "captures"),
        File(getApplication<android.app.Application>().cacheDir, "document_exports")
    ).forEach { root -> pruneExpiredCacheEntries(root, expiredBeforeMillis) }
}
