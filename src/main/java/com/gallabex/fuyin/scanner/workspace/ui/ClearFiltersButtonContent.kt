/*
 * Supplies a button's row content: only the text label "清除筛选" (clear filter), with no icon.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ClearFiltersButtonContent {
	@Composable
	operator fun invoke(buttonScope: RowScope) {
		Text("清除筛选")
	}
}
