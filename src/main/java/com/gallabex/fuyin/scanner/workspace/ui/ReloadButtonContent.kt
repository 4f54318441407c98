/*
 * Supplies a button's row content: just the text label "重新读取" (read again), with no icon.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ReloadButtonContent {
	@Composable
	operator fun invoke(buttonScope: RowScope) {
		Text("重新读取")
	}
}
