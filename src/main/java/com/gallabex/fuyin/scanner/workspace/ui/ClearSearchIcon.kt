/*
 * Draws an outlined close icon with no content description and the default tint, since none is
 * passed.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ClearSearchIcon {
	@Composable
	operator fun invoke() {
		Icon(Icons.Outlined.Close, contentDescription = null)
	}
}
