package com.gallabex.fuyin.scanner.pro.submission.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Bundle of text, icon and paired foreground and background colors.
 */
internal data class StatusPresentation(
    val title: String,
    val message: String,
    val icon: androidx.compose.ui.graphics.vector.ImageVector,
    val color: Color,
    val background: Color
)
