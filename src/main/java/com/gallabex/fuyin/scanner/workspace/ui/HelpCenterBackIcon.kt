/*
 * Draws a rounded back-arrow icon tinted with the theme colour ink; it has no content description
 * of its own.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.gallabex.fuyin.scanner.ui.theme.ink

internal object HelpCenterBackIcon {
	@Composable
	operator fun invoke() {
		Icon(Icons.Rounded.ArrowBack, contentDescription = null, tint = ink)
	}
}
