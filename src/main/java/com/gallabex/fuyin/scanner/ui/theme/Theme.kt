/*
 * Declares the app's palette as top-level colors and maps a subset of them onto Material 3 color
 * roles. ScanCopyTheme passes that scheme to MaterialTheme, so composables inside it read the
 * roles through MaterialTheme.colorScheme.
 */
package com.gallabex.fuyin.scanner.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Brand green: buttons, chips, selection. */
val jade = Color(0xFF0F7D62)
val jadeSoft = Color(0xFFE2F3EC)
val jadeDark = Color(0xFF0A5E4A)
val jadeDeep = Color(0xFF063F32)
val moss = Color(0xFF4E7A3A)

/** Text on light surfaces. */
val ink = Color(0xFF17201C)
val inkPrimary = Color(0xFF1F2A25)
val inkMuted = Color(0xFF5C6863)
val textSoft = Color(0xFF75807B)
val inkFaint = Color(0xFFECEFED)
/**
 * Holds the same value as errorRed.
 */
val inkDanger = Color(0xFFB3261E)

/** Surfaces: the page background, cards and panels, separators. */
val canvasGray = Color(0xFFF3F5F4)
val paper = Color(0xFFFFFFFF)
val surface = Color(0xFFF9FBFA)
val divider = Color(0xFFE6EAE8)

/** States. */
val errorRed = Color(0xFFB3261E)
val warning = Color(0xFFB26A00)
val ochre = Color(0xFF9A6B00)
val chartPink = Color(0xFFC2185B)

/**
 * Roles not named here keep the lightColorScheme defaults. The surface role takes paper, not the
 * surface value declared above.
 */
private val ScanCopyColors = lightColorScheme(
    primary = jade,
    onPrimary = paper,
    primaryContainer = jadeSoft,
    onPrimaryContainer = jadeDeep,
    background = canvasGray,
    onBackground = ink,
    surface = paper,
    onSurface = ink,
    surfaceVariant = inkFaint,
    onSurfaceVariant = inkMuted,
    outline = divider,
    error = errorRed,
)

/**
 * Only colors are overridden; typography and shapes stay at MaterialTheme's defaults.
 */
@Composable
fun ScanCopyTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = ScanCopyColors, content = content)
}
