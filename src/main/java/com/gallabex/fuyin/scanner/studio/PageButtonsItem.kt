/*
 * Wraps PageButtonsCardContent in a StudioCard so it can be emitted as one lazy list item,
 * forwarding the view model, selected page and state unchanged.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class PageButtonsItem(
    private val viewModel: MaterialToolsViewModel,
    private val selectedPage: MaterialSourcePage?,
    private val state: State<MaterialToolsState>,
) {
    @Composable
    fun LazyItemScope.Render() {
        StudioCard(
            "按办事要求整理",
            "户口簿可依次命名为首页、本人页、补充页",
        ) {
            with(PageButtonsCardContent(viewModel, selectedPage, state)) { Render() }
        }
    }
}
