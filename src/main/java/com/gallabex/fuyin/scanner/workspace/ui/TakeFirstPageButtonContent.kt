/*
 * Supplies the row content of a 拍摄第一页 (take first page) button: an add-photo icon, an 8 dp gap,
 * then the label.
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

internal val TakeFirstPageButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Outlined.AddAPhoto, null)
    Spacer(Modifier.width(8.dp))
    Text("拍摄第一页")
}
