/*
 * Bundles a schema version, a generation time, projects and watermark templates, each defaulted so
 * an empty index needs no arguments.
 */
package com.gallabex.fuyin.scanner.workspace.data

import com.gallabex.fuyin.scanner.workspace.model.MaterialProject
import com.gallabex.fuyin.scanner.workspace.model.WatermarkTemplate

data class WorkspaceIndex(
    val schemaVersion: Int = 4,
    val generatedAt: Long = 0L,
    val projects: List<MaterialProject> = emptyList(),
    val watermarkTemplates: List<WatermarkTemplate> = emptyList(),
)
