/*
 * Wraps the intro text from HelpCenterIntroText in a jadeSoft surface with 18 dp rounded
 * corners, forming one item of a lazy list.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.ui.theme.jadeSoft

internal object HelpCenterIntroCard {
	@Composable
	operator fun invoke(itemScope: LazyItemScope) {
		Surface(shape = RoundedCornerShape(18.dp), color = jadeSoft, content = { HelpCenterIntroText() })
	}
}
