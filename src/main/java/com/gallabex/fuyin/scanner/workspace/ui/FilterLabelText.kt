/*
 * Composable that shows a filter as text, using the string from its label().
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun FilterLabelText(filter: WorkspaceProjectFilter) {
    Text(text = filter.label())
}
