/*
 * Supplies the row content of a 补拍 (retake) button: an add-photo icon, a 6 dp gap, then the label,
 * in a RowScope lambda for button slots.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddAPhoto
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val RetakeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Outlined.AddAPhoto, null)
    Spacer(Modifier.width(6.dp))
    Text("补拍")
}
