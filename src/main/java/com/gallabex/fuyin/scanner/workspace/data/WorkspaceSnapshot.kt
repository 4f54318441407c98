/*
 * Holds one revision-numbered view of the workspace's projects and watermark templates, with an
 * optional error message.
 */
package com.gallabex.fuyin.scanner.workspace.data

import com.gallabex.fuyin.scanner.workspace.model.MaterialProject
import com.gallabex.fuyin.scanner.workspace.model.ScanTemplate
import com.gallabex.fuyin.scanner.workspace.model.WatermarkTemplate
import com.gallabex.fuyin.scanner.workspace.model.WorkspaceDefaults

data class WorkspaceSnapshot(
    val projects: List<MaterialProject>,
    val watermarkTemplates: List<WatermarkTemplate>,
    val revision: Long,
    val errorMessage: String? = null,
) {
    /**
     * Scan templates are always read from WorkspaceDefaults rather than passed to the constructor.
     */
    val scanTemplates: List<ScanTemplate> = WorkspaceDefaults.scanTemplates
}
