/*
 * Supplies a document icon as a stored composable lambda, drawn in the theme's jade colour with no
 * content description.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.ui.theme.jade

internal val DescriptionIconSlot: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Description,
        contentDescription = null,
        modifier = Modifier
            .padding(22.dp)
            .size(34.dp),
        tint = jade
    )
}
