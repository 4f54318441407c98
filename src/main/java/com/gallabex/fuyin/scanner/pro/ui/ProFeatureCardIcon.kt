/*
 * Draws a decorative icon tinted with the theme's jade color, and because contentDescription is
 * null, accessibility services skip it.
 */
package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.jade

@Composable
private fun ProFeatureCardIcon(icon: ImageVector) {
    // Padding of 12dp around a 24dp glyph gives a 48dp footprint.
    Icon(imageVector = icon, contentDescription = null, tint = jade, modifier = Modifier.padding(12.dp).size(24.dp))
}
