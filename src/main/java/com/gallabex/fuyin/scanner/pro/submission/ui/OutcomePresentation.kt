/*
 * Bundles an outcome's visible label, accessibility label, icon, and foreground and background
 * colors into one value with data-class equality.
 */
package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class OutcomePresentation(
    val label: String,
    val accessibilityLabel: String,
    val icon: ImageVector,
    val color: Color,
    val background: Color,
)
