/*
 * Copies the recipient, purpose and watermark settings from a UI state snapshot into the
 * repository's update for the given project, and returns the MaterialProject that the repository
 * produces.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.model.ScanUiState
import com.gallabex.fuyin.scanner.workspace.model.MaterialProject

internal suspend fun ScannerViewModel.updateProjectDetails(
    projectId: String,
    latest: ScanUiState
): MaterialProject = workspaceRepository.updateProjectDetails(
    projectId = projectId,
    recipient = latest.recipient,
    purpose = latest.purpose,
    watermarkText = latest.watermarkText,
    repeatWatermark = latest.repeatWatermark,
    watermarkOpacity = latest.watermarkOpacity
)
