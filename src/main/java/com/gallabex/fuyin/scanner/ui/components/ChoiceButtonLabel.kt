/*
 * Renders the confirm label of a Choice modal state as plain text within a row scope.
 */
package com.gallabex.fuyin.scanner.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ChoiceButtonLabel(state: AppModalState.Choice) {
    Text(state.confirmLabel)
}
