/*
 * Lays out the split controls: an orientation choice, a preview of the selected page, a slider for
 * the cut position and a confirm button. Orientation and fraction changes reach the view model as
 * state-update functions. The preview and slider read those values back from state.value, so they
 * redraw after each update. The confirm button does nothing but set splitConfirm.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics

import com.gallabex.fuyin.scanner.pro.ui.ProActionButton

internal class SplitCardContent(
    private val selectedPage: MaterialSourcePage?,
    private val state: State<MaterialToolsState>,
    private val viewModel: MaterialToolsViewModel,
    private val splitConfirm: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Render() {
        Choices(
            listOf("左右两页", "上下两页"),
            if (state.value.splitHorizontal) 1 else 0,
            SplitChoiceSelected(viewModel),
        )
        SourcePreview(
            selectedPage,
            splitFraction = state.value.splitFraction,
            horizontalSplit = state.value.splitHorizontal,
        )
        Slider(
            state.value.splitFraction,
            SplitFractionChanged(viewModel),
            valueRange = 0.2f..0.8f,
            modifier = Modifier.semantics(properties = SplitSliderSemantics),
        )
        ProActionButton(
            onClick = remember { ConfirmSplitAction(splitConfirm) },
            modifier = Modifier.fillMaxWidth(),
            enabled = state.value.pages.size < 40,
        ) {
            Text("全部裁切确认")
        }
    }
}
