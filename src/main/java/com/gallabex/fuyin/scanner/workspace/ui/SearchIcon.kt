/*
 * Draws an outlined search icon with no content description, at the default icon size and tint.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object SearchIcon {
	@Composable
	operator fun invoke() {
		Icon(Icons.Outlined.Search, contentDescription = null)
	}
}
