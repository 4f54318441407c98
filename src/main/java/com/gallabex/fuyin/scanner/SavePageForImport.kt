/*
 * Adds an imported asset as a new page of an existing project, labelled by its position.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.model.CaptureAsset
import com.gallabex.fuyin.scanner.workspace.model.ProjectPage

internal suspend fun ScannerViewModel.savePageForImport(
    requestProjectId: String,
    asset: CaptureAsset
): ProjectPage {
    val existingCount = workspaceRepository.requireProject(requestProjectId).pages.size
    return workspaceRepository.savePageBitmap(
        projectId = requestProjectId,
        sourceBitmap = asset.original,
        correctedBitmap = asset.corrected,
        label = "第 ${existingCount + 1} 页",
        qualityWarnings = asset.warnings
    )
}
