/*
 * Builds a lazy-list item that wraps the watermark switch in a StudioCard, reading state from s
 * and sending changes to viewModel.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal fun WatermarkItem(
    s: State<MaterialToolsState>,
    viewModel: MaterialToolsViewModel
): @Composable LazyItemScope.() -> Unit = {
    StudioCard(content = WatermarkSwitchContent(s, viewModel))
}
