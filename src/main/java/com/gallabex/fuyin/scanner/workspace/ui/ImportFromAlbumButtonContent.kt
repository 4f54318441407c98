/*
 * Supplies the row content of a 从相册导入 (import from album) button: a photo-library icon, an 8 dp
 * gap, then the label.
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

internal val ImportFromAlbumButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Outlined.PhotoLibrary, null)
    Spacer(Modifier.width(8.dp))
    Text("从相册导入")
}
