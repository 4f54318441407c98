/*
 * Supplies the row content of a 导入 (import) button, with a photo-library icon ahead of its label
 * and a 6 dp gap.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val ImportButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Outlined.PhotoLibrary, null)
    Spacer(Modifier.width(6.dp))
    Text("导入")
}
