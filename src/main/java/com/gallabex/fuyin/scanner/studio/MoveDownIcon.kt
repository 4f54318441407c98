/*
 * Draws the down-arrow icon for one page, with a content description that puts a move-down phrase
 * before the page's label for accessibility services.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class MoveDownIcon(
    private val page: MaterialSourcePage,
) {
    @Composable
    operator fun invoke() {
            Icon(Icons.Outlined.KeyboardArrowDown, "下移${page.label}")
        }
}
