/*
 * Wraps ReviewCardContent in a StudioCard with a fixed title and subtitle, returned as a
 * LazyItemScope lambda so it can be placed as one lazy-list item.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal fun ReviewCardItem(
    viewModel: MaterialToolsViewModel,
    state: State<MaterialToolsState>
): @Composable LazyItemScope.() -> Unit = {
    val title = "检查正反面与重复页"
    val subtitle = "自动建议不判断两面是否属于同一人，请逐组核对"
    val content = ReviewCardContent(viewModel, state)
    StudioCard(title, subtitle, content)
}
