/*
 * Keeps one shared composable block that draws the rounded settings icon tinted with the theme's
 * ink color and no content description.
 */
package com.gallabex.fuyin.scanner.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.gallabex.fuyin.scanner.ui.theme.ink

object HomeScreenSlots {
    internal val SettingsIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Settings,
            null,
            tint = ink,
        )
    }
}
