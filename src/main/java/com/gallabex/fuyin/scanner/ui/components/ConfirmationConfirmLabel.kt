/*
 * Renders the confirm label of a Confirmation modal state as plain text within a row scope.
 */
package com.gallabex.fuyin.scanner.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ConfirmationConfirmLabel(state: AppModalState.Confirmation) {
    Text(state.confirmLabel)
}
