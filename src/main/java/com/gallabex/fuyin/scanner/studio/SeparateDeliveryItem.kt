/*
 * Builds the lazy-list item for the per-recipient delivery card, whose body is
 * MaterialToolsCardContent using the same state and view model.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal fun SeparateDeliveryItem(
    state: State<MaterialToolsState>,
    viewModel: MaterialToolsViewModel,
): @Composable LazyItemScope.() -> Unit = {
    StudioCard("分别制作，避免发错", "每个接收方会得到一个独立 PDF") { MaterialToolsCardContent(state, viewModel) }
}
