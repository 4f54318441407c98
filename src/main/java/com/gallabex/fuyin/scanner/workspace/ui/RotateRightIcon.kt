/*
 * Supplies a rotate-right icon as a stored composable lambda, with no content description and the
 * default content-colour tint.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.RotateRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val RotateRightIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.RotateRight, null)
}
