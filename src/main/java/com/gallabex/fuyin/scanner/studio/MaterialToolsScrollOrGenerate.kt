/*
 * Click handler for the action whose label MaterialToolsActionLabel picks: once outputs exist it
 * goes back to the top of the list, and otherwise it starts generation.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MaterialToolsScrollOrGenerate(
    private val viewModel: MaterialToolsViewModel,
    private val scope: CoroutineScope,
    private val state: State<MaterialToolsState>,
    private val listState: LazyListState
) : () -> Unit {
    override fun invoke() {
        if (!(state.value.outputs.isEmpty())) {
            viewModel.update { it }
            // scrollToItem suspends, so it runs in a coroutine on scope rather than directly
            // inside invoke.
            scope.launch {
                listState.scrollToItem(0)
            }
        } else {
            viewModel.generate()
        }
    }
}
