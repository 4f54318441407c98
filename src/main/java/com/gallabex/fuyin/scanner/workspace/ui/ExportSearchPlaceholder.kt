/*
 * Draws the search hint text "搜索文件、用途或日期" (search files, purposes or dates).
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ExportSearchPlaceholder {
	@Composable
	operator fun invoke() {
		Text("搜索文件、用途或日期")
	}
}
