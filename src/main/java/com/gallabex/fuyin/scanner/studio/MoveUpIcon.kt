/*
 * Draws the up-arrow icon for one page; its content description puts a move-up phrase before the
 * page's label for screen readers.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class MoveUpIcon(
    private val page: MaterialSourcePage,
) {
    @Composable
    operator fun invoke() {
            Icon(Icons.Outlined.KeyboardArrowUp, "上移${page.label}")
        }
}
