/*
 * Draws the controls under a file preview: page stepping buttons around a page counter, a button
 * that resets zoom and pan, and a full-width button that hands the file to another app. All state
 * is held by the caller; these buttons write page, scale and offset directly and only read count.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import java.io.File

@Composable
internal fun MaterialFilePreviewControls(
    scale: MutableState<Float>,
    offset: MutableState<Offset>,
    page: MutableState<Int>,
    count: State<Int>,
    file: File,
    onOpen: (File) -> Unit,
) {
    Column(Modifier.padding(12.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
            // Disabled on the first page, so these clicks never push page below 0.
            IconButton(onClick = { page.value -= 1 }, enabled = page.value > 0) {
                Text("上一页")
            }
            // page is zero-based, so index 0 of 5 pages shows as "1 / 5".
            Text("${page.value + 1} / ${count.value} 页", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(horizontal = 16.dp))
            // Disabled at the last index, count - 1; with a count of 1 it stays disabled.
            IconButton(onClick = { page.value += 1 }, enabled = page.value < count.value - 1) {
                Text("下一页")
            }
            // Resets zoom and pan of the preview
            TextButton(onClick = { scale.value = 1f; offset.value = Offset.Zero }) {
                Text("还原")
            }
        }
        // How the file is opened is left to the caller's onOpen.
        TextButton(onClick = { onOpen(file) }, modifier = Modifier.fillMaxWidth()) {
            Text("用其他应用打开")
        }
    }
}
