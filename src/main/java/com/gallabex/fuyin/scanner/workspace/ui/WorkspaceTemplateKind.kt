/*
 * Distinguishes the two template kinds: scan templates and watermark templates.
 */
package com.gallabex.fuyin.scanner.workspace.ui

enum class WorkspaceTemplateKind {
    SCAN,
    WATERMARK
}
