/*
 * Supplies a delete icon as a stored composable lambda; with no tint argument, it takes the
 * surrounding content colour.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val DeleteOutlineIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.DeleteOutline, null)
}
