package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.workspace.model.MaterialProject

/**
 * Best-effort cleanup for a created project that is no longer current; failures are ignored.
 */
internal suspend fun ScannerViewModel.deleteProjectQuietly(project: MaterialProject) {
    // runCatching catches every Throwable here, including CancellationException.
    runCatching { workspaceRepository.delete(project.id) }
}
