/*
 * Fills the sensitive-field card with three parts: a recognize button that is enabled only when a
 * page is selected, a manual-box switch backed by the shared manual state, and a preview of the
 * selected page with its current suggestions.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.gallabex.fuyin.scanner.pro.ui.ProSecondaryButton

/**
 * The toggle callback is remembered per manual state object, so recomposition reuses one
 * ManualToggle instead of creating a new one each time.
 */
internal fun SensitiveCardContent(
    viewModel: MaterialToolsViewModel,
    selectedPage: MaterialSourcePage?,
    manual: MutableState<Boolean>,
    state: State<MaterialToolsState>,
): @Composable ColumnScope.() -> Unit = {
    ProSecondaryButton(
        onClick = RecognizeSensitiveAction(viewModel),
        modifier = Modifier.fillMaxWidth(),
        enabled = selectedPage != null,
        content = RecognizeSensitiveLabel(state),
    )
    val manualOn = manual.value
    val onManualChange = remember(manual) { ManualToggle(manual) }
    StudioSwitch("手动框选", "在图片上拖动，添加一处实色遮挡", manualOn, onManualChange)
    selectedPage?.let {
        // Skipped when no page is selected. Drawn boxes go to addManual.
        SourcePreview(it, state.value.suggestions, manual.value, AddManualAction(viewModel))
    }
}
