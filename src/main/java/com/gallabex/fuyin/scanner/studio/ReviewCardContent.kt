package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.gallabex.fuyin.scanner.pro.ui.ProActionButton

private class ReviewCardContent(
    private val viewModel: MaterialToolsViewModel,
    private val state: State<MaterialToolsState>
) : @Composable ColumnScope.() -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        with(scope) {
            ProActionButton(
                onClick = CheckPagesAction(viewModel),
                modifier = Modifier.fillMaxWidth(),
                enabled = state.value.pages.isNotEmpty(),
                content = ReviewButtonLabel(state)
            );
            // One error-coloured bullet per warning; with no warnings nothing is drawn below the
            // button.
            for (warning in PagePairPolicy.warnings(state.value.reviews)) {
                Text(
                    "• $warning",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
