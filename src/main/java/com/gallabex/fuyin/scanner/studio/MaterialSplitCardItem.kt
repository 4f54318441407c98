package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Item body for the split-page card. selectedPage is fixed when the item is built, while
 * toolsState is passed as State rather than as a snapshot value.
 */
internal class MaterialSplitCardItem(
    private val selectedPage: MaterialSourcePage?,
    private val toolsState: State<MaterialToolsState>,
    private val viewModel: MaterialToolsViewModel,
    private val splitConfirm: MutableState<Boolean>
) : Function3<LazyItemScope, Composer?, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer?,
        changed: Int
    ) {
        StudioCard("拆分跨页照片", "用下方滑块调整分割线，拆分后可分别命名", {
            SplitPageContent(
                selectedPage = selectedPage,
                toolsState = toolsState,
                viewModel = viewModel,
                splitConfirm = splitConfirm
            )
        })
    }
}
