/*
 * Builds a lazy-list item with a card stating that no purpose copies exist yet, plus a full-width
 * button leading to the copy tool.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gallabex.fuyin.scanner.pro.ui.ProActionButton

internal fun EmptyCopiesItem(
    viewModel: MaterialToolsViewModel
): @Composable LazyItemScope.() -> Unit = {
    StudioCard("还没有用途副本", "制作后会在这里保留接收方、用途和生成时间") {
        // The click only switches the active tool; nothing is created here.
        ProActionButton(onClick = {
            viewModel.switchTool(MaterialTool.WATERMARK_COPIES)
        }, modifier = Modifier.fillMaxWidth()) { Text("制作用途副本") }
    }
}
