package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Lazy list item wrapping the watermark switch in a StudioCard; it passes the State itself so
 * reads happen inside.
 */
private class WatermarkItem(
    private val s: State<MaterialToolsState>,
    private val viewModel: MaterialToolsViewModel
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope) {
        StudioCard(content = WatermarkSwitchContent(s, viewModel))
    }
}
