/*
 * Adds a 12 dp vertical gap as its own lazy-list item, separating the items placed before and
 * after it in the list.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ListGapItem {
	@Composable
	operator fun invoke(itemScope: LazyItemScope) {
		Spacer(Modifier.height(12.dp))
	}
}
