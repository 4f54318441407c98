/*
 * Builds the review card body: a check button enabled only when pages exist, one error-coloured
 * bulleted line per warning that PagePairPolicy derives from the current reviews, and, once
 * reviews exist, a confirmation switch and a save button. The save button stays disabled until
 * pairingConfirmed is true, and it calls viewModel.savePairing.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.gallabex.fuyin.scanner.pro.ui.ProActionButton
import com.gallabex.fuyin.scanner.pro.ui.ProSecondaryButton

internal fun ReviewCardContent(
    viewModel: MaterialToolsViewModel,
    state: State<MaterialToolsState>
): @Composable ColumnScope.() -> Unit = {
    ProActionButton(
        onClick = CheckPagesAction(viewModel),
        modifier = Modifier.fillMaxWidth(),
        enabled = state.value.pages.isNotEmpty(),
        content = ReviewButtonLabel(state)
    );
    for (warning in PagePairPolicy.warnings(state.value.reviews)) {
        Text(
            "• $warning",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium
        )
    }
    // Saving needs the user's own confirmation; any later side or group edit clears it again.
    if (state.value.reviews.isNotEmpty()) {
        // The switch's lambda returns a copy of the current state with only pairingConfirmed
        // replaced, which viewModel.update receives.
        StudioSwitch("已逐组核对", "确认每组正反面属于同一份证件", state.value.pairingConfirmed) { checked -> viewModel.update { it.copy(pairingConfirmed = checked) } }
        ProSecondaryButton(onClick = viewModel::savePairing, modifier = Modifier.fillMaxWidth(), enabled = state.value.pairingConfirmed) { Text("按组别保存页面顺序") }
    }
}
