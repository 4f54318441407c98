/*
 * Suspends while the workspace repository applies the watermark template to the project, returning
 * the resulting project.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.workspace.model.MaterialProject

internal suspend fun ScannerViewModel.applyWatermarkTemplateJob(projectId: String, templateId: String): MaterialProject {
    return workspaceRepository.applyWatermarkTemplate(projectId, templateId)
}
