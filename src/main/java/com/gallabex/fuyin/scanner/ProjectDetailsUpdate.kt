/*
 * Saves the snapshot's recipient, purpose and watermark settings to the workspace repository for
 * the given project.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.model.ScanUiState

internal class ProjectDetailsUpdate(
    private val model: ScannerViewModel,
    private val projectId: String,
    private val snapshot: ScanUiState
) {
    suspend operator fun invoke() = model.workspaceRepository.updateProjectDetails(
        projectId = projectId,
        recipient = snapshot.recipient,
        purpose = snapshot.purpose,
        watermarkText = snapshot.watermarkText,
        repeatWatermark = snapshot.repeatWatermark,
        watermarkOpacity = snapshot.watermarkOpacity
    )
}
