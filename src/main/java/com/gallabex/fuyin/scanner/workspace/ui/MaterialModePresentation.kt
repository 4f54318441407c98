package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private at top level, so only code in this file can use it.
 */
private data class MaterialModePresentation(
    val title: String,
    val description: String,
    val icon: ImageVector,
)
