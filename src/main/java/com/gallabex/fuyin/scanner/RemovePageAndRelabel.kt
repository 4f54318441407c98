/*
 * Removes a stored page from a project, then walks the remaining pages in sortIndex order and
 * rewrites each label from its current label and zero-based position.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.model.pageLabelAtPosition

internal suspend fun ScannerViewModel.removePageAndRelabel(projectId: String, storedId: String) {
    workspaceRepository.removePage(projectId, storedId)
    workspaceRepository.requireProject(projectId).pages
        .sortedBy { it.sortIndex }
        .forEachIndexed { index, page ->
            workspaceRepository.updatePageLabel(
                projectId = projectId,
                pageId = page.id,
                label = pageLabelAtPosition(page.label, index),
            )
        }
}
