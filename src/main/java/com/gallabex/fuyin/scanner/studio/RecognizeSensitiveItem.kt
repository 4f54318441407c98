/*
 * Builds the lazy-list item for the recognize-and-confirm card. The card's body comes from
 * SensitiveCardContent, which gets the same view model, page, manual flag and state unchanged.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal fun RecognizeSensitiveItem(
    viewModel: MaterialToolsViewModel,
    selectedPage: MaterialSourcePage?,
    manual: MutableState<Boolean>,
    state: State<MaterialToolsState>,
): @Composable LazyItemScope.() -> Unit = {
    StudioCard(
        "先识别，再确认",
        "建议可能遗漏或偏移，请核对图中的范围",
        SensitiveCardContent(viewModel, selectedPage, manual, state),
    )
}
