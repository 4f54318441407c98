/*
 * Builds a lazy-list card for splitting a spread photo, and hands its body to SplitCardContent
 * with all four inputs.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal fun MaterialSplitCardItem(
    selectedPage: MaterialSourcePage?,
    toolsState: State<MaterialToolsState>,
    viewModel: MaterialToolsViewModel,
    splitConfirm: MutableState<Boolean>
): @Composable LazyItemScope.() -> Unit = {
    StudioCard("拆分跨页照片", "用下方滑块调整分割线，拆分后可分别命名", {
        // A new SplitCardContent is built on every composition of the body, since nothing here
        // remembers it.
        with(SplitCardContent(selectedPage, toolsState, viewModel, splitConfirm)) { Render() }
    })
}
