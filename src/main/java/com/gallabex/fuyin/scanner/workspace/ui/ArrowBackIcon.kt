/*
 * Supplies a back-arrow icon as a stored composable lambda, tinted with the theme's ink colour and
 * given no content description.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.gallabex.fuyin.scanner.ui.theme.ink

internal val ArrowBackIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.ArrowBack, null, tint = ink)
}
