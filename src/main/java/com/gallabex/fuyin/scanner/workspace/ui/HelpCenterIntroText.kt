/*
 * Shows one intro sentence in large body type and ink colour, padded 16 dp on every side; it reads
 * "from capture to printing, every step can be confirmed quickly here".
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.ui.theme.ink

internal object HelpCenterIntroText {
	@Composable
	operator fun invoke() {
		Text("从拍摄到打印，每一步都可以在这里快速确认。", modifier = Modifier.padding(16.dp), color = ink, style = MaterialTheme.typography.bodyLarge)
	}
}
