/*
 * Saves a reviewed page order and labels, returning the updated project.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.model.CaptureAsset
import com.gallabex.fuyin.scanner.workspace.model.MaterialProject

internal suspend fun ScannerViewModel.reorderPages(
    projectId: String,
    orderedIds: List<String>,
    relabeled: List<CaptureAsset>
): MaterialProject {
    // Labels pair by index, so relabeled needs at least orderedIds' length.
    val labels = orderedIds.mapIndexed { index, id -> id to relabeled[index].label }.toMap()
    return workspaceRepository.applyPageReview(projectId, orderedIds, labels)
}
