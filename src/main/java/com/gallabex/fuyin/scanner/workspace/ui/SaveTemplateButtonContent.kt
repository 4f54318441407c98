/*
 * Draws a button's content row: an outlined check-circle icon, a 7 dp gap, then the label "保存模板"
 * (save template).
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object SaveTemplateButtonContent {
	@Composable
	operator fun invoke(buttonScope: RowScope) {
		// The icon passes null as its description, so screen readers announce only the label text.
		Icon(Icons.Outlined.CheckCircle, null); Spacer(Modifier.width(7.dp)); Text("保存模板")
	}
}
