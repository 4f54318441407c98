/*
 * Draws a rounded check-mark icon at 18 dp, below the Material 3 default of 24 dp, with no content
 * description.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object SelectedCheckIcon {
	@Composable
	operator fun invoke() {
		Icon(
			Icons.Rounded.Check,
			contentDescription = null,
			modifier = Modifier.size(18.dp)
		)
	}
}
