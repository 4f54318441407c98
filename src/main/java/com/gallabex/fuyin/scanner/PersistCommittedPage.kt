/*
 * Saves a committed capture to the project's workspace by updating a stored page in place,
 * replacing its source, or creating a new page. Afterwards it maps the temporary ID, and any
 * replaced asset's ID, to the stored page's ID.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.model.CaptureAsset
import com.gallabex.fuyin.scanner.workspace.model.ProjectPage

internal suspend fun ScannerViewModel.persistCommittedPage(
    replacing: CaptureAsset?,
    draft: CaptureAsset,
    projectId: String,
    committed: CaptureAsset,
    temporaryId: String
): ProjectPage {
    // The replaced asset's ID may not be a stored ID, so it is resolved first; with nothing
    // replaced, the code always falls through to creating a new page.
    val persistedId = replacing?.let { resolveStoredPageId(it.id) }
    val existingPage = persistedId?.let { id ->
        workspaceRepository.get(projectId)?.pages?.firstOrNull { it.id == id }
    }
    val page = when {
        // When the draft is the asset being replaced, the source is kept and only the corrected
        // bitmap, warnings and rotation change; the page returned comes from rotatePage.
        existingPage != null && draft.id == replacing?.id -> {
            workspaceRepository.replaceCorrectedBitmap(
                projectId = projectId,
                pageId = existingPage.id,
                correctedBitmap = committed.corrected,
                qualityWarnings = committed.warnings
            )
            workspaceRepository.rotatePage(projectId, existingPage.id, committed.rotationDegrees)
        }
        existingPage != null -> replaceStoredPageSource(projectId, existingPage, draft, committed)
        else -> workspaceRepository.savePageBitmap(
            projectId = projectId,
            sourceBitmap = draft.original,
            correctedBitmap = committed.corrected,
            label = committed.label,
            rotationDegrees = committed.rotationDegrees,
            qualityWarnings = committed.warnings
        )
    }
    // No alias is recorded when the stored ID already equals the temporary one.
    if (page.id != temporaryId) {
        pageIdentityAliases[temporaryId] = page.id
        replacing?.let { pageIdentityAliases[it.id] = page.id }
    }
    return page
}
