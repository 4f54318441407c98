/*
 * Composable slot content that shows the title of the page's current sizing mode as plain text.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SizingTitleText(
    private val page: MaterialSourcePage,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
            Text(page.sizing.title)
        }
}
